// Stand-in for an internal class of the Kakao AdFit SDK (an ad service, not available here) that
// app.browser.DispatchRunnable calls: it hands a named JavaScript callback and its argument to the
// ad's web view.
package com.kakao.adfit.ads;

import android.webkit.WebView;

import org.json.JSONObject;

public final class a_2 {
    public WebView webView;

    public static void b(a_2 target, String callback, String argument) {
        if (target != null && target.webView != null && callback != null) {
            target.webView.evaluateJavascript(callback + "(" + JSONObject.quote(argument) + ");", null);
        }
    }
}
