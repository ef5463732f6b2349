/*
 * Stand-in for Unity Ads 2.0.x's WebView (the framework WebView it shows ads in).
 */
package com.unity3d.ads.webview;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
