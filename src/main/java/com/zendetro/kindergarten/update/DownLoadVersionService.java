/*
 * Downloads an update package into the root download folder and opens the system installer. The
 * URL arrives in the "updateURL" extra through onStartCommand or onBind. A bound client calls
 * DownloadBinder.start to fetch on a new thread, or cancel to drop the installer step. After the
 * copy, the installer opens only if cancel was not called, and the service stops itself either
 * way.
 */
package com.zendetro.kindergarten.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zendetro.utils.DownloadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * 下载新版本安装包，下载完成后打开安装界面
 */
public class DownLoadVersionService extends Service {
    private final DownloadBinder binder = new DownloadBinder();
    private String updateURL;
    /**
     * volatile because cancel sets it on the client's thread while the download thread reads it.
     */
    private volatile boolean cancelled = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves updateURL as it was.
        if (intent != null) {
            updateURL = intent.getStringExtra("updateURL");
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        updateURL = intent.getStringExtra("updateURL");
        return binder;
    }

    public class DownloadBinder extends Binder {
        public void start() {
            // Reset on each start so that an earlier cancel does not suppress a new download's
            // installer.
            cancelled = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadApk();
                }
            }).start();
        }

        public void cancel() {
            // Does not interrupt the running copy. The file still downloads; only the installer
            // step is skipped.
            cancelled = true;
            stopSelf();
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    private void downloadApk() {
        Request request = new Request.Builder().url(updateURL).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            File apk = new File(DownloadUtil.getRootPath(),
                    updateURL.substring(updateURL.lastIndexOf("/") + 1));
            try (InputStream in = response.body().byteStream()) {
                FileUtils.copyInputStreamToFile(in, apk);
            }
            // Checked after the copy, so a cancel at any point during the download skips the
            // installer.
            if (!cancelled) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // NEW_TASK is required to start an activity from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (IOException e) {
            // Failures, including a non-success HTTP status thrown above, are only logged.
            Log.e("DownLoadVersionService", "新版本下载失败" + e);
        }
        // Reached after both success and failure.
        stopSelf();
    }
}
