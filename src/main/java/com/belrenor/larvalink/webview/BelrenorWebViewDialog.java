package com.belrenor.larvalink.webview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * A dialog over the Unity activity that holds a BelrenorWebView.
 */
public class BelrenorWebViewDialog extends Dialog {
	public BelrenorWebView _belrenorWebView;
	public View fullscreenCustomView;
	public boolean fullscreenfalg;

	public BelrenorWebViewDialog(Activity activity, String url) {
		super(activity);
	}

	public void changeSize(int left, int top, int right, int bottom) {
	}

	public void setShow(boolean show) {
	}

	public boolean goBack() {
		return false;
	}

	public void goBackGround() {
	}

	public void goForeGround() {
	}
}
