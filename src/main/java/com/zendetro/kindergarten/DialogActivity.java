/*
 * Shows the page at Constant.DOWNLOAD in a full-window WebView and waits for the page's script to
 * choose cancel or retry. onCreate reads the downloadtype extra before initView runs, because both
 * bridge methods send it back. Either choice sets result code 2 with downloadtype and a cancel
 * flag, then closes the activity.
 */
package com.zendetro.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zendetro.utils.Constant;

public class DialogActivity extends BaseActivity {
	private WebView contentWebView;
	private boolean flag=false;
	private int downloadtype=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		Intent intent = getIntent();
		// Defaults to 0 when the starting intent has no such extra.
		downloadtype = intent.getIntExtra("downloadtype", 0);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.initView();
	}
	
	private void initView() {
		contentWebView = (WebView) this.findViewById(R.id.tipid);
		WebSettings settings = contentWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		contentWebView.loadUrl(Constant.DOWNLOAD);
		contentWebView.setVerticalScrollBarEnabled(true);
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.setWebChromeClient(new MyWebChromeClient(this));
		contentWebView.setWebViewClient(new MyWebViewClient());
		JsInterationDialog   js = new JsInterationDialog();
		// Page script reaches the bridge under this name, for example jsInterface.retryBtn().
		contentWebView.addJavascriptInterface(js, "jsInterface");
		contentWebView.getSettings().setLoadWithOverviewMode(true);
	}
	
	
	class JsInterationDialog {
		@JavascriptInterface
		public void cancelBtn() {
			Intent data=new Intent();
			data.putExtra("downloadtype", downloadtype);
			data.putExtra("cancel", true);
			// Both buttons use code 2, so the caller can tell them apart only by the cancel extra.
			DialogActivity.this.setResult(2, data);
			DialogActivity.this.finish();
		}
		
		@JavascriptInterface
		public void retryBtn() {
			Intent data=new Intent();
			data.putExtra("downloadtype", downloadtype);
			data.putExtra("cancel", false);
			DialogActivity.this.setResult(2, data);
			DialogActivity.this.finish();
		}
}
}
