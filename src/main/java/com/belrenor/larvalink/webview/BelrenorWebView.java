package com.belrenor.larvalink.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The dialog's web view: JavaScript on, and pages open inside it.
 */
public class BelrenorWebView extends WebView {
	public BelrenorWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to a
		// browser.
		setWebViewClient(new WebViewClient());
	}
}
