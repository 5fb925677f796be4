/*
 * A vertical panel that inflates the information layout and loads ServerUrls.informPopupUrl in its
 * WebView with JavaScript turned on. AlertChromeClient confirms every JavaScript alert at once
 * without showing it. LinkWebViewClient decides where clicked links go: pages on
 * ServerUrls.serverHost load in place, and other http and https links open through an ACTION_VIEW
 * intent. tel: links open the dialer only after the CALL_PHONE permission check, and mailto: links
 * open a compose screen. Any other scheme falls back to the WebView's default handling.
 */
package app.news.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import activity.support.PermissionHelper;
import app.core.ServerUrls;
import com.garrorix.news.R;
import logging.Logger;

public final class WebInfoView extends LinearLayout {
    public final BaseActivity host;
    public WebView webView = null;

    public WebInfoView(BaseActivity baseActivity) {
        super(baseActivity);
        this.host = baseActivity;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(baseActivity).inflate(R.layout.tabscreen_information, this, true);
        WebView webView = (WebView) findViewById(R.id.info_webview);
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        this.webView.setWebChromeClient(new AlertChromeClient());
        this.webView.setWebViewClient(new LinkWebViewClient());
        this.webView.loadUrl(ServerUrls.informPopupUrl);
    }

    public final class AlertChromeClient extends WebChromeClient {
        public AlertChromeClient() {
        }

        @Override
        public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            jsResult.confirm();
            return true;
        }

        @Override
        public final void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }
    }

    public final class LinkWebViewClient extends WebViewClient {
        public LinkWebViewClient() {
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Uri uri = Uri.parse(url);
            // A URL with no host, such as tel: or mailto:, makes getHost return null. The
            // exception that follows is swallowed, and the URL moves on to the scheme checks.
            try {
                // pages of the app's own server stay in the WebView
                if (uri.getHost().equals(ServerUrls.serverHost)) {
                    return false;
                }
            } catch (Exception e) {
            }
            // Returning true keeps the WebView from loading outside pages itself; the app chosen
            // by the system opens them instead.
            if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                WebInfoView.this.host.startActivity(intent);
                return true;
            } else {
                try {
                    if (url.toLowerCase().startsWith("tel:")) {
                        try {
                            // The dialer starts only when checkAndRequestPermission returns true.
                            // Either way the tel: link is consumed, so the WebView never tries to
                            // load it.
                            if (PermissionHelper.checkAndRequestPermission(WebInfoView.this.host, "android.permission.CALL_PHONE")) {
                                WebInfoView.this.host.startActivity(new Intent("android.intent.action.DIAL").setData(uri));
                            }
                        } catch (AndroidRuntimeException e) {
                            Logger.log(e);
                        }
                        return true;
                    }
                    if (url.toLowerCase().startsWith("mailto:")) {
                        WebInfoView.this.host.startActivity(new Intent("android.intent.action.SENDTO").setData(Uri.parse("mailto:")).putExtra("android.intent.extra.EMAIL", new String[]{url.substring(7)}));
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // Other schemes get the base WebViewClient result, false, so the WebView tries to
                // load them itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }
    }
}
