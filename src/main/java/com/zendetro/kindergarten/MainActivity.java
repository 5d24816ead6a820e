/*
 * Login screen and app entry point. If the stored INI_SUCCESS flag is "1", it opens the level list
 * and closes. Otherwise it loads the offline login page, whose script calls login through
 * jsInterface. LoginTask sends the account and password off the main thread and parses the JSON
 * reply. On success it stores the whole reply and its ticket id before opening the download
 * screen; on failure it passes the server's message to the page's showMsg.
 */
package com.zendetro.kindergarten;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.zendetro.utils.Constant;
import com.zendetro.utils.LoginReturnInfo;
import com.zendetro.utils.OkHttpUtil;

/**
 * 登录页面；已完成初始化时直接进入评估级别页面
 */
public class MainActivity extends BaseActivity {
    private WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the shortcut below, so it runs on every launch, including when this screen
        // closes right away.
        detectionVersionsUpdate();
        SharedPreferences sp = getSharedPreferences(Constant.APP_STORAGE_INFO, MODE_PRIVATE);
        if ("1".equals(sp.getString(Constant.INI_SUCCESS, ""))) {
            startActivity(new Intent(this, AssLevelActivity.class));
            finish();
            // return skips setContentView and initView, so no WebView is built for a screen that
            // is already finishing.
            return;
        }
        setContentView(R.layout.activity_main);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        contentWebView = (WebView) findViewById(R.id.mainviewid);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebChromeClient(new MyWebChromeClient(this));
        contentWebView.setWebViewClient(new MyWebViewClient());
        contentWebView.addJavascriptInterface(new JsInterationMain(), "jsInterface");
        contentWebView.loadUrl(Constant.OFFLINE_PAGE);
    }

    class JsInterationMain {
        @JavascriptInterface
        public void login(String account, String password) {
            new LoginTask().execute(account, password);
        }

        /**
         * 从下载页面取消返回时为 true，页面据此提示下载失败
         */
        @JavascriptInterface
        public boolean isDownloadFail() {
            // Reads the launching intent on each call and defaults to false when the extra is
            // absent.
            return getIntent().getBooleanExtra("downloadFail", false);
        }
    }

    private final class LoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the account and params[1] the password, in the order login passes them.
            return OkHttpUtil.login(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String returnMsg) {
            super.onPostExecute(returnMsg);
            Gson gson = new Gson();
            LoginReturnInfo loginReturnInfo = gson.fromJson(returnMsg, LoginReturnInfo.class);
            // Compared as "1".equals, so a missing success field falls through to the message
            // branch.
            if ("1".equals(loginReturnInfo.getSuccess())) {
                SharedPreferences.Editor editor = getSharedPreferences(Constant.APP_STORAGE_INFO,
                        MODE_PRIVATE).edit();
                editor.putString(Constant.LOGIN_STORAGE_INFO, returnMsg);
                editor.putString(Constant.TICKETID, loginReturnInfo.getTicketid());
                // commit writes synchronously, so the stored login is on disk before this screen
                // finishes.
                editor.commit();
                startActivity(new Intent(MainActivity.this, DownloadActivityNew.class));
                finish();
            } else {
                // toJson turns the message into a quoted, escaped JavaScript string literal, and a
                // null message becomes null.
                contentWebView.loadUrl("javascript:showMsg(" + gson.toJson(loginReturnInfo.getMessage()) + ");");
            }
        }
    }
}
