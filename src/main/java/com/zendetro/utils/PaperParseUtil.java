/*
 * Declares a public utility class that has no fields or methods.
 */
package com.zendetro.utils;

public class PaperParseUtil {
}
