/*
 * Hosts a WebView page of assessment levels and connects it to local data. The page calls methods
 * on the jsInterface object, which read level progress from SqliteDao, start evaluations, log out
 * or start an upload. The upload packs stored answers and attachment files into content.zip
 * through zipEvaData and posts it with OkHttp. The asynchronous reply comes back through
 * uploadHandler, which dismisses the progress dialog and calls the page's showMsg function.
 * PostTask sends each level row with a finished or unfinished status to loadPageData, and onResume
 * prunes unreferenced attachments before calling the page's updateStatus.
 */
package com.zendetro.kindergarten;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendetro.kindergarten.data.AssLevelPage;
import com.zendetro.kindergarten.data.AssLevelRow;
import com.zendetro.kindergarten.data.BaseReturnInfo;
import com.zendetro.kindergarten.data.ProcessInfo;
import com.zendetro.kindergarten.data.UploadEvaDataEntity;
import com.zendetro.utils.Constant;
import com.zendetro.utils.DownloadUtil;
import com.zendetro.utils.FileUtils;
import com.zendetro.utils.OkHttpUtil;
import com.zendetro.utils.OpenFileUtil;
import com.zendetro.utils.SqliteDao;
import com.zendetro.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AssLevelActivity extends BaseActivity {
    /**
     * Set in initView from onCreate; every later loadUrl call on it relies on onCreate having run.
     */
    private WebView contentWebView;
    /**
     * Time of the last back press that only showed a toast, in milliseconds; starting at 0 makes
     * the first press always take the toast branch.
     */
    private long exitTime = 0;

    /**
     * Deletes each file in the attachment folder whose name is not in the database's attachment
     * list, but keeps every .txt file, because zipEvaData writes and prunes those itself. Does
     * nothing when the folder is missing; an IOException is only printed.
     */
    private void clearRedundanceFile() {
        try {
            String attachementPath = DownloadUtil.getAttachmentPath(this);
            File file = new File(attachementPath);
            if (file.exists()) {
                SqliteDao dao = new SqliteDao(this);
                List<String> list = dao.getAllAttachmentPath();
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        // Matching is by bare file name, so a.jpg survives only if the list holds
                        // exactly a.jpg, not a full path.
                        if (!f.getName().endsWith(".txt") && !list.contains(f.getName())) {
                            FileUtils.deleteFile(f.getAbsoluteFile());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the page through jsInterface; the network call runs in LogoutPostTask's
     * background step.
     */
    private void logoutsys() {
        new LogoutPostTask().execute();
    }

    /**
     * Sends the stored ticketid to the logout endpoint in the background, then parses the reply as
     * BaseReturnInfo on the UI thread.
     */
    private final class LogoutPostTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sp = getApplicationContext().getSharedPreferences(
                    Constant.APP_STORAGE_INFO, MODE_PRIVATE);
            // An empty string is sent when no ticketid was saved.
            String ticketid = sp.getString(Constant.TICKETID, "");
            String result = OkHttpUtil.logout(ticketid);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Gson gson = new Gson();
            BaseReturnInfo baseReturnInfo = gson.fromJson(s, BaseReturnInfo.class);
            // Only success "1" wipes local data and returns to MainActivity; any other value keeps
            // the session and shows a toast.
            if ("1".equals(baseReturnInfo.getSuccess())) {
                // Local data is cleared before every screen is closed, and then MainActivity
                // starts fresh.
                clearData();
                ActiivtyStack.getScreenManager().clearAllActivity();
                Intent intent = new Intent();
                intent.setClass(AssLevelActivity.this, MainActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(AssLevelActivity.this, "登出失败，请稍后重试", 1000).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Also runs when returning from EvaluateActivity, so files dropped there are removed and
        // the page redraws its progress.
        super.onResume();
        clearRedundanceFile();
        contentWebView.loadUrl("javascript:updateStatus();");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A press more than 2000 ms after the recorded one only shows a toast and records its
        // time; presses at t=0 and t=1500 exit, presses at t=0 and t=2500 only show the toast
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // finish, closing every registered screen and System.exit together end the whole
                // process, not just this screen.
                finish();
                ActiivtyStack.getScreenManager().clearAllActivity();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default handling never closes the
            // screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        contentWebView = (WebView) findViewById(R.id.asslevelviewid);
        contentWebView.getSettings().setUseWideViewPort(true);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.loadUrl(Constant.ASSLEVEL);
        contentWebView.setVerticalScrollBarEnabled(true);
        contentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        contentWebView.setWebChromeClient(new MyWebChromeClient(this));
        contentWebView.setWebViewClient(new MyWebViewClient());
        JsInterationAssLevel js = new JsInterationAssLevel();
        contentWebView.addJavascriptInterface(js, "jsInterface");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asslevel);
        initView();
    }

    /**
     * Methods the page script can call through jsInterface; loading and hide have empty bodies, so
     * calling them has no effect.
     */
    class JsInterationAssLevel {
        @JavascriptInterface
        public void loading() {

        }

        @JavascriptInterface
        public void logout() {
            logoutsys();
        }

        @JavascriptInterface
        public int getFinishNum(String levelid) {
            return finishNum(levelid);
        }

        @JavascriptInterface
        public void uploadData() {
            new PostData2ServerTask().execute();
        }

        @JavascriptInterface
        public void getAssLevelData() {
            new PostTask().execute();
        }

        @JavascriptInterface
        public void hide() {

        }

        @JavascriptInterface
        public void openHelpDoc() {
            try {
                File helpRootFile = new File(DownloadUtil.getHelpDocPath());
                File[] files = helpRootFile.listFiles();
                if (files != null && files.length > 0) {
                    File file = files[0];
                    Intent intent = OpenFileUtil.openFile(file.getAbsolutePath());
                    startActivity(intent);
                } else {
                    Toast.makeText(AssLevelActivity.this, "暂无帮助信息", Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void startEva(String tid) {
            Intent intent = new Intent(AssLevelActivity.this, EvaluateActivity.class);
            // EvaluateActivity receives the level id as the levelid extra.
            intent.putExtra("levelid", tid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void clearDataToLogin() {
            clearData();
            ActiivtyStack.getScreenManager().clearAllActivity();
            Intent intent = new Intent();
            intent.setClass(AssLevelActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Performs the same help-folder lookup as the bridge's openHelpDoc.
     */
    public void openHelpFile() {
        try {
            File helpRootFile = new File(DownloadUtil.getHelpDocPath());
            File[] files = helpRootFile.listFiles();
            if (files != null && files.length > 0) {
                File file = files[0];
                Intent intent = OpenFileUtil.openFile(file.getAbsolutePath());
                startActivity(intent);
            } else {
                Toast.makeText(this, "暂无帮助信息", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * PostTask compares this count with each row's total to set its status.
     */
    public int finishNum(String levelid) {
        SqliteDao sqliteDao = new SqliteDao(this);
        return sqliteDao.getProcessInfoCountByLevel(levelid);
    }

    /**
     * Builds the upload archive from every stored ProcessInfo and returns its absolute path, or
     * null when there are no records or an IOException is caught. content.zip holds answer.txt,
     * the JSON list of UploadEvaDataEntity, plus proves.zip when the attachment folder is not
     * empty after pruning.
     */
    public String zipEvaData() {
        SqliteDao dao = new SqliteDao(this);
        List<ProcessInfo> list = dao.getProcessInfo();
        // Names that survive pruning: images referenced by some record, and text files written
        // during this run.
        Set<String> picSet = new HashSet<>();
        Set<String> txtSet = new HashSet<>();
        if (list != null && !list.isEmpty()) {
            try {
                String attachmentPath = DownloadUtil.getAttachmentPath(this);
                Gson gson = new Gson();
                List<UploadEvaDataEntity> upList = new LinkedList<>();
                List<File> zipFileList = new ArrayList<>();

                for (ProcessInfo p : list) {
                    if (p.getAttachmentpath() != null && !p.getAttachmentpath().equals("")) {
                        String tmp = p.getAttachmentpath();
                        // attachmentpath holds comma-separated names, so a.jpg,b.jpg adds both
                        // a.jpg and b.jpg to picSet.
                        String apros[] = tmp.split(",");
                        for (String apro : apros) {
                            picSet.add(apro);
                        }
                    }
                    UploadEvaDataEntity entity = new UploadEvaDataEntity();
                    entity.setAnswer(p.getAnswer());
                    String picAttachment = p.getAttachmentpath();
                    String otherAttachment = p.getOtherattachment();
                    String attachmentpath = "";
                    List<String> attachmentpathList = new ArrayList<>();
                    if (picAttachment != null && !picAttachment.equals("")) {
                        attachmentpathList.addAll(Arrays.asList(picAttachment.split(",")));
                    }
                    if (otherAttachment != null && !otherAttachment.equals("")) {
                        attachmentpathList.addAll(Arrays.asList(otherAttachment.split(",")));
                    }
                    // Picture and other attachment names are merged into one JSON array, so a.jpg
                    // plus doc.pdf gives ["a.jpg","doc.pdf"]; with neither, the field stays an
                    // empty string, not [].
                    if (!attachmentpathList.isEmpty()) {
                        attachmentpath = gson.toJson(attachmentpathList);
                    }
                    entity.setAttachmentpath(attachmentpath);
                    entity.setCalculated(p.getCalculated());
                    entity.setFkQuestionid(p.getFkQuestionid());
                    // Each level's text answer lives in <seqLevel>.txt inside the attachment
                    // folder, so it is packed into proves.zip. Empty text deletes any older file,
                    // and a file that no record wrote is pruned below, so stale text is never
                    // uploaded.
                    File txtFile = new File(attachmentPath + File.separator + p.getSeqLevel() + ".txt");
                    if (p.getTxtContent() != null && !p.getTxtContent().equals("")) {
                        org.apache.commons.io.FileUtils.writeStringToFile(txtFile, p.getTxtContent(), "UTF-8");
                        txtSet.add(txtFile.getName());
                    } else {
                        if (txtFile.exists()) {
                            org.apache.commons.io.FileUtils.deleteQuietly(txtFile);
                        }
                    }
                    upList.add(entity);
                }
                // answer.txt goes to the upload folder rather than the attachment folder, so it is
                // neither pruned nor packed into proves.zip.
                String answerTxt = gson.toJson(upList);
                File answerFile = new File(DownloadUtil.getUploadPath() + File.separator + "answer.txt");
                org.apache.commons.io.FileUtils.writeStringToFile(answerFile, answerTxt, "UTF-8");
                zipFileList.add(answerFile);

                // Pruning must happen before the second listFiles, so that only the .jpg files still
                // referenced and the .txt files written above go into proves.zip. Other file types
                // are never pruned here.
                File[] files = new File(attachmentPath).listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        String fName = f.getName();
                        if ((fName.endsWith(".jpg") && !picSet.contains(fName))
                                || (fName.endsWith(".txt") && !txtSet.contains(fName))) {
                            org.apache.commons.io.FileUtils.deleteQuietly(f);
                        }
                    }

                    // The folder is listed again after deletion so that only surviving files go
                    // into proves.zip; if pruning emptied it, no proves.zip is added.
                    File[] provesFile = new File(attachmentPath).listFiles();
                    if (provesFile != null && provesFile.length > 0) {
                        File provesZip = new File(DownloadUtil.getUploadPath() + File.separator + "proves.zip");
                        ZipUtils.zipFiles(Arrays.asList(provesFile), provesZip);
                        zipFileList.add(provesZip);
                    }
                }

                // PostData2ServerTask uploads the file at this returned path.
                File targetZip = new File(DownloadUtil.getUploadZipPath() + File.separator + "content.zip");
                ZipUtils.zipFiles(zipFileList, targetZip);
                return targetZip.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null or empty record list and after a caught IOException; the caller
        // treats null as nothing to upload.
        return null;
    }

    /**
     * Posts the zip as a multipart form with a file part named file.zip and a ticketid part, then
     * returns at once. enqueue runs the call on OkHttp's own thread, and every outcome is sent to
     * uploadHandler with what 1 for success or 0 for failure and the text in obj.
     */
    public void uploadEvaData2Server(File file, String ticketid, String url) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // The connect timeout is counted in seconds, while the write and read timeouts are counted
        // in minutes.
        OkHttpClient okHttpClient = httpBuilder
                .connectTimeout(Constant.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MINUTES)
                .readTimeout(Constant.READ_TIMEOUT, TimeUnit.MINUTES)
                .build();

        SharedPreferences sp = getApplicationContext().getSharedPreferences(
                Constant.APP_STORAGE_INFO, MODE_PRIVATE);
        // The stored ticketid replaces whatever value the caller passed in.
        ticketid = sp.getString(Constant.TICKETID, "");

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "file.zip", fileBody)
                .addFormDataPart("ticketid", ticketid)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog and WebView work in the handler belongs on the main thread, so the
                // OkHttp callback only posts a message.
                Message msg = uploadHandler.obtainMessage();
                msg.what = 0;
                msg.obj = "数据上传失败，请重试！";
                uploadHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                try {
                    // An I/O failure while reading the body ends in the failure message below.
                    String returnMsg = response.body().string();
                    BaseReturnInfo info = gson.fromJson(returnMsg, BaseReturnInfo.class);
                    // The server's own message text is shown for both success and failure replies.
                    if ("1".equals(info.getSuccess())) {
                        Message msg = uploadHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = info.getMessage();
                        uploadHandler.sendMessage(msg);
                    } else {
                        Message msg = uploadHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = info.getMessage();
                        uploadHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = uploadHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = "数据上传失败，请重试！";
                    uploadHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created during activity construction, so it runs on the main thread; it closes the dialog
     * opened by PostData2ServerTask and passes the text to the page.
     */
    private Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideDialog();
            // Backslashes are escaped first so the ones added for quotes and newlines are not
            // doubled; it's becomes it\'s.
            String str = (String) msg.obj;
            if (str != null) {
                // escape the text for a single-quoted JavaScript string literal
                str = str.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
            }
            int what = msg.what;
            String success = "";
            // The second argument is "success" only for what 1 and empty otherwise, so the page
            // can tell the two cases apart.
            if (what == 1) {
                success = "success";
            }
            contentWebView.loadUrl("javascript:showMsg('" + str + "','" + success + "');");
        }
    };

    /**
     * Builds the argument for loadPageData: header info saved at login, plus rowData, which holds
     * the level rows as JSON text.
     */
    private final class PostTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            AssLevelPage assLevelPage = new AssLevelPage();
            SharedPreferences sp = getApplicationContext().getSharedPreferences(
                    Constant.APP_STORAGE_INFO, MODE_PRIVATE);
            String headInfo = sp.getString(Constant.LOGIN_STORAGE_INFO, "");
            assLevelPage.setHeaderInfo(headInfo);
            SqliteDao dao = new SqliteDao(getApplicationContext());
            List<AssLevelRow> rowList = dao.getAssLevelRow();
            for (AssLevelRow row : rowList) {
                int finishNum = finishNum(row.getTid());
                // A level counts as finished, status "1", once its answered records reach its
                // total; a total of 10 with 10 answered gives "1", with 9 answered gives "0".
                if (row.getTotalQuestNum() <= finishNum) {
                    row.setStatus("1");
                } else {
                    row.setStatus("0");
                }
            }
            Gson gson = new Gson();
            // rowData is JSON text nested as a string field, so the page has to parse it a second
            // time.
            String rowData = gson.toJson(rowList);
            assLevelPage.setRowData(rowData);
            String returnMsg = new Gson().toJson(assLevelPage);
            return returnMsg;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The JSON is placed directly as the argument, so the page receives an object rather
            // than a string.
            contentWebView.loadUrl("javascript:loadPageData(" + s + ");");
        }
    }

    /**
     * Shows the progress dialog on the UI thread, then zips and starts the upload in the
     * background; only uploadHandler closes the dialog, so each branch must end in a handler
     * message or an upload callback.
     */
    private final class PostData2ServerTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String fileName = zipEvaData();
            // No archive means there were no records, so the page is told to answer questions
            // first.
            if (fileName != null && !fileName.equals("")) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences(
                        Constant.APP_STORAGE_INFO, MODE_PRIVATE);
                String ticketid = sp.getString(Constant.TICKETID, "");
                // Returns right after the call is enqueued; the result arrives later through
                // uploadHandler, so onPostExecute has nothing to do.
                uploadEvaData2Server(new File(fileName), ticketid, Constant.UPLOAD_DATA);
            } else {
                Message msg = uploadHandler.obtainMessage();
                msg.what = 0;
                msg.obj = "请先作答试题再上传数据！";
                uploadHandler.sendMessage(msg);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
