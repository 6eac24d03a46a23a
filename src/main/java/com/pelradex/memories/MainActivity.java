/*
 * Starts the Cordova web app and locks orientation by screen size class: landscape on large or
 * extra-large screens, portrait otherwise. On API 19 and up, debuggable builds allow remote
 * WebView debugging. Large screens on exactly API 19 get software WebView rendering.
 */
package com.pelradex.memories;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before loadUrl and before appView is read further down.
        super.init();
        // Set by <content src="index.html" /> in config.xml
        super.loadUrl(Config.getStartUrl());

        if (isScreenLarge())
        {
            // on a large screen, run as landscape only.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            // else we are on a phone / smaller device - lock to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The API level guard is needed because setWebContentsDebuggingEnabled exists only from
        // KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //
        //  On large screens running API 19, render the webView in software.
        //
        WebView webView = (WebView) appView.getEngine().getView();

        // Both inner branches set a software layer; they differ only in the logged message.
        if(isScreenLarge() && android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT)
        {
            if( webView.isHardwareAccelerated() )
            {
                Log.w("NexusTour.class:","Disabling hardware accelerated.");
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            else
            {
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                Log.w("NexusTour.class:","GL : Keeping hardware not accelerated.");
            }
        }
        else
        {
            Log.w("NexusTour.class:","GL : Running on phone, keeping hardware accelerated.");
        }
    }
    public boolean isScreenLarge()
    {
        // Masking keeps only the size class bits. LARGE or XLARGE gives true, while SMALL, NORMAL
        // or UNDEFINED gives false.
        final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
