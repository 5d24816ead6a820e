/*
 * Decodes Base64 chars with the platform decoder. Its IllegalArgumentException on bad input
 * becomes a checked DataFormatException.
 */
package com.zendetro.utils;

import java.util.zip.DataFormatException;

/**
 * Base64 解码，试题和公式文件中的文本以 Base64 编码
 */
public class Base64 {

    public static byte[] decode(char[] data) throws DataFormatException {
        try {
            return android.util.Base64.decode(new String(data), android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new DataFormatException(e.getMessage());
        }
    }
}
