/*
 * Decides whether a path or File names a picture by checking its lowercased extension against the
 * jpg, png and bmp set, which the static block fills once.
 */
package com.zendetro.utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class PictureUtils {
    private static Set<String> exts = new HashSet<String>();
    static {
        exts.add("jpg");
        exts.add("png");
        exts.add("bmp");
    }

    public static boolean isPicture(String file){
        // getExtension returns an empty string when the name has no extension, so such names give
        // false.
        String ext = FilenameUtils.getExtension(file);
        return exts.contains(ext.toLowerCase());
    }

    public static boolean isPicture(File file){
        return isPicture(file.getAbsolutePath());
    }

}
