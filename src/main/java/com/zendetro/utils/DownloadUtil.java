/*
 * Downloads server packages with one shared OkHttp client, saves each as a zip in a folder under
 * external storage, unpacks it beside itself and deletes the archive. The download URL decides the
 * zip's name by matching folder names from Constant. Attachment packages also have _thumb stripped
 * from their file names. Progress, success and failure go to an OnDownloadListener, and static
 * helpers build and create the matching local folders under the kindergarten root.
 */
package com.zendetro.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description:下载工具类
 */
public class DownloadUtil {
    /**
     * Created lazily by get() and then shared, so every download uses the same client and
     * timeouts.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Connect is bounded in seconds but write and read in minutes. With the Constant values, a
        // call may wait 600 seconds to connect and 10 minutes per read or write.
        okHttpClient = httpBuilder.connectTimeout(Constant.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(Constant.WRITE_TIMEOUT,TimeUnit.MINUTES)
                .readTimeout(Constant.READ_TIMEOUT,TimeUnit.MINUTES).build();

    }

    /**
     * 下载
     *
     * @param url
     * @param saveDir          储存下载文件的目录
     * @param listener         下载监听
     */
    public  void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, and the callbacks below run later on an OkHttp worker thread,
        // so the listener methods are called off the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = isExistDir(saveDir);
                try {
                    is = response.body().byteStream();
                    // contentLength is the server's declared body size in bytes and is the
                    // denominator for progress.
                    long total = response.body().contentLength();
                    String fileName = "";
                    // The first matching folder name wins, so the order of the checks matters. For
                    // example, the paper-content endpoint, whose path contains
                    // downloadpapercontent, matches neither helpdoc nor attachmentcontent, then
                    // matches papercontent and is saved as papercontent.zip.
                    if (url.contains(Constant.HELPDOC_PATH)) {
                        fileName = Constant.HELPDOC_PATH+".zip";
                    } else if (url.contains(Constant.ATTACHEMENTCONTENT_PATH)) {
                        fileName = Constant.ATTACHEMENTCONTENT_PATH+".zip";
                    } else if (url.contains(Constant.PAPERCONTENT_PATH)) {
                        fileName = Constant.PAPERCONTENT_PATH+".zip";
                    } else if (url.contains(Constant.LEVELCONTENT_PATH)) {
                        fileName = Constant.LEVELCONTENT_PATH+".zip";
                    } else if (url.contains(Constant.FORMULACONTENT_PATH)){
                        fileName = Constant.FORMULACONTENT_PATH+".zip";
                    }

                    File file = new File(savePath, fileName);

                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent done, for example 512 KB read of a 2048 KB body gives 524288 /
                        // 2097152 * 100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        listener.onDownloading(progress , (int)(total/1024*1024));
                    }
                    fos.flush();

                    // Only a non-empty zip is unpacked. The unpack folder is the zip path minus
                    // its extension, so papercontent.zip extracts into a sibling papercontent
                    // folder.
                    if (file.length() > 0 && file.getName().endsWith(".zip")) {
                        String unZipPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("."));
                        ApacheZipUtil.unZip(file.getAbsolutePath(), unZipPath);
                        // For attachment packages, each extracted non-.txt file with _thumb in its
                        // name is renamed without it, so photo_thumb.jpg becomes photo.jpg. Only
                        // the top level of the folder is scanned.
                        if (url.contains(Constant.ATTACHEMENTCONTENT_PATH)) {
                            File proveFile = new File(unZipPath);
                            if (proveFile.exists()) {
                                File[] proveFiles = proveFile.listFiles();
                                for (File pf : proveFiles) {
                                    if (!pf.getName().endsWith(".txt")) {
                                        if (pf.getName().contains("_thumb")) {
                                            String newName = pf.getName().replaceAll("_thumb", "");
                                            pf.renameTo(new File(pf.getParentFile(),newName));
                                        }
                                    }
                                }
                            }
                        }
                        FileUtils.deleteFile(file.getAbsolutePath());
                    } else {
                        // Empty or non-zip downloads are deleted as well, so no archive file is
                        // kept in either branch.
                        FileUtils.deleteFile(file.getAbsolutePath());
                    }
                    //下载完成
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    // Any exception while saving or unpacking reports failure instead of success.
                    listener.onDownloadFailed();
                } finally {
                    // The two streams are closed separately, so a failure closing one still closes
                    // the other. Close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }

                }
            }
        });
    }

    /**
     * @param saveDir
     * @return
     * @throws IOException 判断下载目录是否存在
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        // mkdirs returns false when the folder already exists, and createNewFile then leaves the
        // existing path as it is and returns false.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    /**
     * Root folder for all local evaluation data. Each path helper below appends one Constant
     * folder name to it and creates that folder if it is absent.
     */
    public static String getRootPath() throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), Constant.ROOT_PATH);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * @return
     * @throws IOException 评估级别文件路径
     */
    public static String getAssLevelPath() throws IOException {
        File file = new File(getRootPath() + File.separator + Constant.LEVELCONTENT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * @param context
     * @return
     * @throws IOException 评估附件内容文件路径
     */
    public static String getAttachmentPath(Context context) throws IOException {

        File file = new File(getRootPath() + File.separator + Constant.ATTACHEMENTCONTENT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getUploadTmpFile() throws IOException {
        File file = new File(getRootPath() + File.separator + Constant.UPLOAD_TEMP_FILE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getUploadPath() throws IOException {
        File file = new File(getRootPath() + File.separator + Constant.UPLOAD_FILE_PATH );
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getUploadZipPath() throws IOException {
        File file = new File(getRootPath() + File.separator + Constant.UPLOAD_FILE_ZIP_PATH );
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getFormulaPath() throws IOException {
        File file = new File(getRootPath() + File.separator + Constant.FORMULACONTENT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getPapercontentPath() throws IOException {
        File file = new File(getRootPath() + File.separator + Constant.PAPERCONTENT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getHelpDocPath() throws IOException {
        File file = new File(getRootPath() + File.separator + Constant.HELPDOC_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * AssLevelQuestParseUtil2.generatorPapers writes each level page here as the level id plus
     * .html.
     */
    public static String getHtmlPath() throws IOException {
        File file = new File(getRootPath() + File.separator + Constant.HTML_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
    /**
     * @param url
     * @return
     * 从下载连接中解析出文件名
     */
    private String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }


    /**
     * Callers implement this to receive download events. onDownloading gets the percent done and
     * the size rounded down to a whole multiple of 1024 bytes, so 5000 bytes gives 4096.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();
        /**
         * 下载进度
         * @param progress
         */
        void onDownloading(int progress,int maxValue);
        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
