/*
 * Base class for the app's screens: it registers each screen in ActiivtyStack from onCreate to
 * onDestroy and provides shared helpers for wiping local storage, showing a progress dialog and
 * checking for updates. detectionVersionsUpdate fetches version XML in an AsyncTask. When the
 * server's version is above the installed versionCode, versionHandler starts and binds
 * DownLoadVersionService and shows a dialog whose buttons start or cancel the download through the
 * binder. The fields binder, bound and startWhenBound track that binding across the dialog and
 * onDestroy.
 */
package com.zendetro.kindergarten;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendetro.kindergarten.update.DownLoadVersionService;
import com.zendetro.kindergarten.update.IosAlertDialog;
import com.zendetro.kindergarten.update.ParseXmlService;
import com.zendetro.utils.Constant;
import com.zendetro.utils.DownloadUtil;
import com.zendetro.utils.OkHttpUtil;
import com.zendetro.utils.SqliteDao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class BaseActivity extends Activity {

    /**
     * Only the most recent dialog is kept, and hideDialog dismisses that one.
     */
    private Dialog progressDialog;
    /**
     * Stays null until onServiceConnected; the update buttons check it before using it.
     */
    private DownLoadVersionService.DownloadBinder binder;
    private boolean bound;
    /**
     * Records an update tap that came before the binding finished.
     */
    private boolean startWhenBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("kgapp", "base onCreate");
        // Paired with popActivity in onDestroy, so the stack holds screens that are created and
        // not yet destroyed.
        ActiivtyStack.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Set once bindService succeeded, even before the binder arrives. Unbinding without a
        // bind would throw.
        if (bound) {
            unbindService(conn);
        }
        Log.i("kgapp", "base Destory");
        ActiivtyStack.getScreenManager().popActivity(this);
        super.onDestroy();
    }

    /**
     * Erases all saved preferences, including the ticketid and login info, then the three local
     * tables, then the whole download root folder. An IOException is only printed, and steps
     * already done stay done.
     */
    public void clearData() {
        try {
            SharedPreferences preferences = getSharedPreferences(Constant.APP_STORAGE_INFO,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            // commit writes synchronously, so the preferences are cleared on disk before callers
            // close the screens.
            editor.commit();
            SqliteDao dao = new SqliteDao(this);
            dao.deleteValue("tbl_status_info", null, null);
            dao.deleteValue("tbl_ass_level", null, null);
            dao.deleteValue("tbl_ass_process", null, null);
            FileUtils.deleteDirectory(new File(DownloadUtil.getRootPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable dialog, then replaces its content with a newly inflated view sized to
     * half the screen width and a quarter of its height; a 1080 x 1920 display gives 540 x 480.
     */
    public void loadingDialog() {
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth() / 2;
        int height = display.getHeight() / 4;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        progressDialog.setContentView(viewDialog, layoutParams);
    }

    public void hideDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Stores the binder when the service connects; if the user already tapped update, the download
     * starts here.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownLoadVersionService.DownloadBinder) service;
            if (startWhenBound) {
                binder.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public void detectionVersionsUpdate() {
        new PostTask().execute();
    }

    /**
     * Fetches version info off the UI thread; any exception turns into an empty string, which
     * onPostExecute only logs.
     */
    private final class PostTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String versionsInfo = "";
            try {
                versionsInfo = OkHttpUtil.getVersionsInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return versionsInfo;
        }

        @Override
        protected void onPostExecute(String returnMsg) {
            super.onPostExecute(returnMsg);
            if (returnMsg != null && !returnMsg.equals("")) {
                try {
                    HashMap<String, String> map = ParseXmlService.parseXml(new ByteArrayInputStream(
                            returnMsg.getBytes()));
                    // Versions are compared as integers: server 12 against installed 11 offers the
                    // update, while equal or lower does nothing. A missing or non-numeric version
                    // throws and is caught below.
                    Integer version = Integer.parseInt(map.get("version"));
                    Integer curVersion = getVersionCode(BaseActivity.this);
                    if (curVersion < version) {
                        String url = map.get("url");
                        String title = map.get("title");
                        String alertMsg = map.get("alertmsg");
                        Message msg = versionHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("url", url);
                        data.putString("title", title);
                        data.putString("alertMsg", alertMsg);
                        msg.setData(data);
                        versionHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("BaseActivity", "获取评估信息出错");
            }
        }
    }

    /**
     * Starts the service as well as binding to it, so the service can outlive the binding, and
     * then shows the dialog.
     */
    private Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String title = msg.getData().getString("title");
            String url = msg.getData().getString("url");
            String alertMsg = msg.getData().getString("alertMsg");
            Intent intent = new Intent(BaseActivity.this, DownLoadVersionService.class);
            intent.putExtra("updateURL", url);
            startService(intent);
            // bound decides whether onDestroy unbinds.
            bound = bindService(intent, conn, BIND_AUTO_CREATE);
            showUpdateDialog(title, alertMsg, url);
        }
    };

    protected void showUpdateDialog(String title, String alertMsg, String url) {
        new IosAlertDialog(ActiivtyStack.getScreenManager().getCurActivity())
                .builder()
                .setCancelable(false)
                .setTitle(title)
                .setMsg(alertMsg)
                .setPositiveButton("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the service binds asynchronously, so the binder may not be there yet;
                        // then the download starts once it connects
                        if (binder != null) {
                            binder.start();
                        } else {
                            startWhenBound = true;
                        }
                    }
                }).setNegativeButton("下次再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels only a download that is bound and not yet cancelled; before the binding
                // completes this tap has no effect.
                if (binder != null && !binder.isCancelled()) {
                    binder.cancel();
                }
            }
        }).show();
    }

    /**
     * Reads the installed versionCode; a failed package lookup throws, and onPostExecute catches
     * it.
     */
    public static int getVersionCode(Context ctx) throws Exception {
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
        return packInfo.versionCode;
    }
}
