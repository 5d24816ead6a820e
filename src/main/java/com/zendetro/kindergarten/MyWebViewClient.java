/*
 * Adds nothing to WebViewClient, so pages get its default handling.
 */
package com.zendetro.kindergarten;

import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
}
