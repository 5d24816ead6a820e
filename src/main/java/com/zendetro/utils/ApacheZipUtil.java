/*
 * Extracts every entry of a zip file under a destination folder, keeping the entry paths.
 */
package com.zendetro.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压下载的 zip 文件
 */
public class ApacheZipUtil {

    /**
     * 把 zipPath 解压到 destDir 文件夹中
     */
    public static void unZip(String zipPath, String destDir) throws IOException {
        // try-with-resources closes the zip even when an entry fails.
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                // Directory entries only create folders. copyInputStreamToFile creates missing
                // parent folders for file entries, so a file listed before its folder still lands.
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        org.apache.commons.io.FileUtils.copyInputStreamToFile(in, target);
                    }
                }
            }
        }
    }
}
