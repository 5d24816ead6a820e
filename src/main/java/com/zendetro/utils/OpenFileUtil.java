/*
 * Builds an ACTION_VIEW intent for a local file, with the MIME type looked up from its lower-cased
 * extension.
 */
package com.zendetro.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * 生成用其他应用查看文件的 Intent
 */
public class OpenFileUtil {

    public static Intent openFile(String filePath) {
        String ext = FilenameUtils.getExtension(filePath).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), type == null ? "*/*" : type);
        return intent;
    }
}
