package com.belrenor.larvalink.webview;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * A dialog over the Unity activity that holds a BelrenorWebView.
 */
public class BelrenorWebViewDialog extends Dialog {
	public BelrenorWebView _belrenorWebView;
	public View fullscreenCustomView;
	public boolean fullscreenFlag;

	/**
	 * The wanted visibility, so that goForeGround reshows only a dialog that setShow left shown.
	 */
	private boolean _show = true;

	public BelrenorWebViewDialog(Activity activity, String url) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout layout = new FrameLayout(activity);
		_belrenorWebView = new BelrenorWebView(activity);
		_belrenorWebView.setWebChromeClient(new BelrenorWebChromeClient(layout, _belrenorWebView, this));
		layout.addView(_belrenorWebView);
		setContentView(layout);

		_belrenorWebView.loadUrl(url);
	}

	/**
	 * Sizes the window to the screen less the given insets, in pixels from each edge.
	 */
	public void changeSize(int left, int top, int right, int bottom) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// LEFT|TOP makes x and y offsets from the top-left corner. On a 1080x1920 screen, insets
		// 0,100,0,200 give 1080x1620 at y=100.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = left;
		params.y = top;
		params.width = metrics.widthPixels - left - right;
		params.height = metrics.heightPixels - top - bottom;
		getWindow().setAttributes(params);
	}

	public void setShow(boolean show) {
		_show = show;
		if (show) {
			show();
		} else {
			hide();
		}
	}

	/**
	 * Steps back in the page history; false when there is none.
	 */
	public boolean goBack() {
		if (!_belrenorWebView.canGoBack()) {
			return false;
		}
		_belrenorWebView.goBack();
		return true;
	}

	/**
	 * The device's back key takes the game's own back path: a step back, else hide and tell Unity.
	 */
	@Override
	public void onBackPressed() {
		if (!goBack()) {
			// Hidden before Unity hears, and _show goes false so a return to the foreground keeps
			// it hidden.
			setShow(false);
			UnityPlayer.UnitySendMessage("Main", "BelrenorWebViewClose", "");
		}
	}

	public void goBackGround() {
		// _show is left alone so goForeGround can bring it back.
		hide();
	}

	public void goForeGround() {
		if (_show) {
			show();
		}
	}
}
