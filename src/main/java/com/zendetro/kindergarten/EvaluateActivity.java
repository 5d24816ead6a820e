/*
 * Shows one assessment level's questions in a WebView and saves answers as the page picks them.
 * The level id comes from the launching intent. The page calls back through jsInterface:
 * getEvaluateData runs PostTask, which gathers the level name, the stored login reply, the saved
 * answers and the level's html off the main thread, then hands them to the page's loadPageData.
 * saveAnswer writes one answer to the database at once. preLevel and nextLevel replace this page
 * with one for the neighbouring level.
 */
package com.zendetro.kindergarten;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendetro.kindergarten.data.AssLevelPage;
import com.zendetro.kindergarten.data.ProcessInfo;
import com.zendetro.utils.Constant;
import com.zendetro.utils.DownloadUtil;
import com.zendetro.utils.SqliteDao;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * 评估页面：显示一个级别的试题和已保存的答案，选择选项即保存
 */
public class EvaluateActivity extends BaseActivity {
    private WebView contentWebView;
    /**
     * Level shown by this page, read once from the "levelid" extra. Every database lookup and the
     * html file name depend on it.
     */
    private String levelid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        levelid = getIntent().getStringExtra("levelid");
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        contentWebView = (WebView) findViewById(R.id.evaluateviewid);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebChromeClient(new MyWebChromeClient(this));
        contentWebView.setWebViewClient(new MyWebViewClient());
        // The page reaches JsInterationEvaluate as window.jsInterface. It is added before loadUrl
        // so the first page load already has it.
        contentWebView.addJavascriptInterface(new JsInterationEvaluate(), "jsInterface");
        contentWebView.loadUrl(Constant.EVALUATION);
    }

    /**
     * 打开相邻的级别，没有时提示
     */
    private void openLevel(String id, String tip) {
        // An empty id means there is no neighbouring level in that direction. In that case only
        // the toast shows and this page stays open.
        if ("".equals(id)) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, EvaluateActivity.class);
            intent.putExtra("levelid", id);
            // finish follows startActivity, so moving between levels replaces this page instead of
            // stacking one page per visited level.
            startActivity(intent);
            finish();
        }
    }

    class JsInterationEvaluate {
        @JavascriptInterface
        public void getEvaluateData() {
            // Page calls arrive off the main thread, so the database and file work goes to an
            // AsyncTask and the result comes back on the main thread.
            new PostTask().execute();
        }

        /**
         * 保存选中的选项，保留该题已有的附件和文本
         */
        @JavascriptInterface
        public void saveAnswer(String questid, String answer, String seqLevel, String calculated) {
            // Starts from the row already stored for this question and then sets only the answer
            // fields, which is how the existing attachment and text survive.
            SqliteDao dao = new SqliteDao(EvaluateActivity.this);
            ProcessInfo processInfo = dao.getProcessInfoByQuestId(questid);
            processInfo.setFkQuestionid(questid);
            processInfo.setAnswer(answer);
            // The level comes from this page rather than from the script, so the answer is filed
            // under the level being shown.
            processInfo.setFkLevelid(levelid);
            processInfo.setSeqLevel(seqLevel);
            processInfo.setCalculated(calculated);
            dao.insertProcessInfo(Collections.singletonList(processInfo));
        }

        @JavascriptInterface
        public void preLevel() {
            // Both neighbour lookups start from this page's levelid. The end-of-list case is left
            // to openLevel's toast.
            openLevel(new SqliteDao(EvaluateActivity.this).getPreAssLevelRow(levelid), "已经是第一个级别");
        }

        @JavascriptInterface
        public void nextLevel() {
            openLevel(new SqliteDao(EvaluateActivity.this).getNextAssLevelRow(levelid), "已经是最后一个级别");
        }
    }

    /**
     * 把级别名称、登录信息和已保存的答案，连同该级别生成的试题 html 交给页面
     */
    private final class PostTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            SqliteDao dao = new SqliteDao(getApplicationContext());
            SharedPreferences sp = getApplicationContext().getSharedPreferences(
                    Constant.APP_STORAGE_INFO, MODE_PRIVATE);
            Gson gson = new Gson();
            AssLevelPage assLevelPage = new AssLevelPage();
            // Builds one object holding the level name, the raw login reply as headerInfo, and
            // this level's saved answers as a nested JSON string in rowData, which the page parses
            // again.
            assLevelPage.setLevelName(dao.getLevelNameById(levelid));
            assLevelPage.setHeaderInfo(sp.getString(Constant.LOGIN_STORAGE_INFO, ""));
            assLevelPage.setRowData(gson.toJson(dao.getProcessInfoByLevelid(levelid)));
            String paper = "";
            try {
                // The question html for a level is <levelid>.html under the html folder. If the
                // file is missing or unreadable, the page gets an empty string instead of an
                // error.
                File paperFile = new File(DownloadUtil.getHtmlPath(), levelid + ".html");
                if (paperFile.exists()) {
                    paper = org.apache.commons.io.FileUtils.readFileToString(paperFile, "UTF-8");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Two JSON values are joined by a comma so they drop straight in as two arguments, as
            // in loadPageData({...},"<html>"). toJson quotes and escapes the html, so quotes or
            // line breaks in the file cannot break the call.
            return gson.toJson(assLevelPage) + "," + gson.toJson(paper);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread, where the WebView must be called.
            contentWebView.loadUrl("javascript:loadPageData(" + s + ");");
        }
    }
}
