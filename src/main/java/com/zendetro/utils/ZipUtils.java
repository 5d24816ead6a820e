/*
 * Writes a list of files into one zip, each as a flat entry named by its file name.
 */
package com.zendetro.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩上传的评估数据
 */
public class ZipUtils {

    /**
     * 把文件按文件名压缩到 zipFile 中
     */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        // Creates the zip's folder first. Two files with the same name would make putNextEntry
        // throw a duplicate-entry ZipException.
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                // copyFile writes into the open stream without closing it, so closeEntry can
                // follow.
                org.apache.commons.io.FileUtils.copyFile(file, out);
                out.closeEntry();
            }
        }
    }
}
