package com.zendetro.kindergarten;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * Installed on every page so that the page's alerts and prompts show as the WebView's dialogs over
 * the activity it belongs to.
 */
public class MyWebChromeClient extends WebChromeClient {
    private final Activity activity;

    /**
     * The activity is held for as long as its WebView keeps this client.
     */
    public MyWebChromeClient(Activity activity) {
        this.activity = activity;
    }
}
