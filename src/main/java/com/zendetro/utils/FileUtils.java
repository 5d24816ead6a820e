/*
 * Thin wrappers over commons-io for deleting a file or folder tree and for reading a file's bytes.
 */
package com.zendetro.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 删除文件或整个文件夹，不存在时不做处理
     */
    public static void deleteFile(File file) throws IOException {
        // A directory is removed with its contents. isDirectory is false for a missing path, and
        // the exists check then skips it.
        if (file.isDirectory()) {
            org.apache.commons.io.FileUtils.deleteDirectory(file);
        } else if (file.exists()) {
            org.apache.commons.io.FileUtils.forceDelete(file);
        }
    }

    public static void deleteFile(String path) throws IOException {
        deleteFile(new File(path));
    }

    public static byte[] readFile(String path) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(new File(path));
    }
}
