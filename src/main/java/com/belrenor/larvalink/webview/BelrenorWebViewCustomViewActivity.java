/*
 * Hosts a web page's fullscreen custom view: on creation it stores itself statically and asks the
 * current chrome client to move the view into its content; Back hides the view and closes.
 */
package com.belrenor.larvalink.webview;

import android.app.Activity;
import android.os.Bundle;

public class BelrenorWebViewCustomViewActivity extends Activity {
    public static BelrenorWebViewCustomViewActivity customViewActivity;
    
    public static BelrenorWebChromeClient currentFullScreenClient;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        customViewActivity = this;
        
        currentFullScreenClient.ToggleFullScreen(this);
    }
    
    @Override
    public void onBackPressed() {
        currentFullScreenClient.onHideCustomView();
        
        finish();
    }
}
