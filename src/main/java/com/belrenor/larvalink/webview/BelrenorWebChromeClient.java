/*
 * Chrome client for a BelrenorWebView inside a BelrenorWebViewDialog. It auto-confirms JavaScript
 * alerts and moves HTML5 custom (fullscreen) views into a separate activity. onShowCustomView
 * hides the web view, parks the view in the layout and starts BelrenorWebViewCustomViewActivity,
 * which calls back into ToggleFullScreen to reparent the view into its own content.
 * onHideCustomView reverses these steps and finishes that activity. State is passed through static
 * fields of the activity and fields of the parent dialog.
 */
package com.belrenor.larvalink.webview;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class BelrenorWebChromeClient extends WebChromeClient {
    /**
     * Fills the parent in both dimensions; ToggleFullScreen applies it to both the container and
     * the custom view.
     */
    FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);

    /**
     * Callback from onShowCustomView, told through onCustomViewHidden once the view has been
     * removed.
     */
    private WebChromeClient.CustomViewCallback _customViewCallback;
    private View _customView;
    private FrameLayout _customViewContainer;
    private BelrenorWebViewDialog _parentDialog;
       
    /**
     * Layout that holds the web view; it also parks the custom view and is hidden while the view
     * is fullscreen.
     */
    private FrameLayout _uniWebViewLayout;
    private BelrenorWebView _belrenorWebView;

    private View mCustomView;
    private FrameLayout mContentView;
    
    
    /**
     * Black container whose onTouchEvent returns true, so it consumes every touch and none reach
     * views beneath it.
     */
    static class FullscreenHolder extends FrameLayout
    {
        public FullscreenHolder(Context ctx)
        {
            super(ctx);
            this.setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt)
        {
            return true;
        }
    }
    
    public BelrenorWebChromeClient(FrameLayout oriLayout, BelrenorWebView belrenorWebView, BelrenorWebViewDialog parentDialog) {
        super();
        _uniWebViewLayout = oriLayout;
        _belrenorWebView = belrenorWebView;
        _parentDialog = parentDialog;
    }
    
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        // Alerts are confirmed at once and handled here, so page scripts continue without waiting on a dialog.
        result.confirm();
        return true;
    }
    
    public void onShowCustomView(View view, CustomViewCallback callback) {   
        // Records the view on the parent dialog and sets its fullscreen flag before the view
        // moves.
        _parentDialog.fullscreenCustomView = view;
        _parentDialog.fullscreenFlag = true;
        
        _belrenorWebView.setVisibility(View.GONE);
    
        _customViewCallback = callback;
        _customView = view;      
    
        // Parked here first; ToggleFullScreen later detaches it from whatever parent it has.
        _uniWebViewLayout.addView(view);
        // The activity reaches this client only through this static field, so it must be set
        // before startActivity; the activity's onCreate reads it.
        BelrenorWebViewCustomViewActivity.currentFullScreenClient = this;
        UnityPlayer.currentActivity.startActivity(new Intent(UnityPlayer.currentActivity, BelrenorWebViewCustomViewActivity.class));
    }
    
    /**
     * Sets or clears only the FLAG_FULLSCREEN bit (OR to set, AND with its complement to clear),
     * keeping the other window flags. Clearing also makes mCustomView visible, or mContentView
     * when mCustomView is null. setAttributes writes the flags back.
     */
    private void setFullscreen(boolean enabled) {
        Window win = UnityPlayer.currentActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;

        } else {
            winParams.flags &= ~bits;
            if (mCustomView != null) {
                mCustomView.setVisibility(View.VISIBLE);
            } else {
                mContentView.setVisibility(View.VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

    /**
     * Returns false, so no touch is consumed.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }
    
    /**
     * Moves the stored custom view from where it is into a new container that becomes the activity's
     * whole content; needs onShowCustomView to have run first.
     */
    public void ToggleFullScreen(BelrenorWebViewCustomViewActivity activity)
    {
            //Add the video element into the full screen container
            _customViewContainer = new FrameLayout(activity);
            _uniWebViewLayout.setVisibility(View.GONE);
            ((ViewGroup) _customView.getParent()).removeView(_customView);
            _customViewContainer.setLayoutParams(LayoutParameters);
            _customView.setLayoutParams(LayoutParameters);
            _customViewContainer.addView(_customView);
            _customViewContainer.setVisibility(View.VISIBLE);
            activity.setContentView(_customViewContainer);
    }
    
    
    public void onHideCustomView() {

            // After the first call _customView is null, so a repeated hide returns here without
            // touching the layout again.
            if (_customView == null){
                return;
            }
            
            _customView.setVisibility(View.GONE);

            // Remove custom view from its container.
            _uniWebViewLayout.removeView(_customView);
            
            _customView = null;

            // Tells the WebView that the custom view has been dismissed.
            _customViewCallback.onCustomViewHidden();

            //Show the Web View
            _belrenorWebView.setVisibility(View.VISIBLE);
            _uniWebViewLayout.setVisibility(View.VISIBLE);

            // Finishes the fullscreen activity if it is still open and clears the static
            // reference, so a later show starts a fresh one.
            if (BelrenorWebViewCustomViewActivity.customViewActivity != null) {
                BelrenorWebViewCustomViewActivity.customViewActivity.finish();
                BelrenorWebViewCustomViewActivity.customViewActivity = null;
            }

    }
}
