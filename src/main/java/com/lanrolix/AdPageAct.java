/*
 * Shows an ad page in a full-screen WebView. onCreate sets the title from the logged-in branch
 * name, wires the close button, turns on JavaScript and wide-viewport layout, clears the cache,
 * loads StaticObj.ADPAGE_URL and then resets StaticObj.isAdPageCall. The close button, the back
 * key and a script-requested window close all end in closePage.
 */
package com.lanrolix;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdPageAct extends Activity implements View.OnClickListener
{
	WebView webView;
	TextView titleView;
	
	/**
	 * When page script closes its window, the whole activity is closed too.
	 */
	WebChromeClient chromClient = new WebChromeClient() {

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			closePage();
		}

	};
	
	
	/**
	 * Nulling the field after destroy makes a second call skip destroy and only call finish again,
	 * for example when back is pressed after the page closed itself.
	 */
	private void closePage() {

		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		AdPageAct.this.finish();

	}

	public void onClick(View v) {
		if (v.getId() == com.lanrolix.R.id.WEB_LINE_CLOSE) {
			closePage();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets the default handler for every thread in the process, replacing any handler set
		// earlier.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApp());
		

		setContentView(R.layout.ad_webview);

		// A null branch name gives an empty title and any other value is trimmed;
		// StaticObj.loginInfo itself must already be set.
		String title = StaticObj.loginInfo.getsJisaNm() == null  ? "" : StaticObj.loginInfo.getsJisaNm().trim();
		TextView txt = (TextView)findViewById(R.id.WEB_TXT_TITLE);
		txt.setText(title);

		LinearLayout imgClose = (LinearLayout)findViewById(R.id.WEB_LINE_CLOSE);
        imgClose.setOnClickListener(this);
        
        webView = (WebView) findViewById(R.id.WEB_VIEW);
        titleView = (TextView) findViewById(R.id.TXT_TITLE);
        
        titleView.setBackgroundColor(StaticObj.MAINCOLOR);

		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView v, String url) {
				super.onPageFinished(v, url);
				v.invalidate();
			}
		});
		
		webView.setWebChromeClient(chromClient);
		// Passing true clears disk-cached files as well, so the ad is fetched again on each open.
		webView.clearCache(true);
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		
		webView.loadUrl(StaticObj.ADPAGE_URL);	

		StaticObj.isAdPageCall = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed and closes the page; every other key returns false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			closePage();
			
			return true;

		}
		return false;

	}
	
}
