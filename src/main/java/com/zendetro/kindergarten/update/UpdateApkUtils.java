/*
 * A public class with no fields or methods.
 */
package com.zendetro.kindergarten.update;

public class UpdateApkUtils {
	
	
}
