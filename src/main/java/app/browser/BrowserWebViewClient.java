/*
 * Decides how the in-app browser handles each navigation and reports page events. Start, finish
 * and error callbacks are logged and forwarded to an optional PageEventListener, and SSL errors go
 * to a dialog that receives the handler. shouldOverrideUrlLoading first blocks loading when
 * offline, then turns non-web URLs into Intents through getIntentFromUrl. It launches them through
 * the API-specific runUriScheme methods, which choose between an external viewer, an installed
 * app, a store page or a plain launch. Any remaining URLs pass through IntentUrlPolicy and
 * MobileUrlPolicy before the WebView loads them itself.
 */
package app.browser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import logging.Logger;
import app.news.ui.MainActivity;
import app.news.ui.NetworkFailClickListener;
import app.core.FileSizeUtil;
import app.webview.SslErrorDialogs;
import com.garrorix.news.R;

import java.util.List;
import java.util.Set;

/**
 * WebViewClient implementation of the in-app browser Activity (BrowserActivity).
  */
@Deprecated
public final class BrowserWebViewClient extends WebViewClient {

    /**
     * Optional receiver of page events; every callback checks it for null, so without one the
     * events are only logged.
     */
    public PageEventListener pageListener = null;
    /**
     * Serves as the Context for dialogs, package lookups and launches; the runUriScheme methods
     * also cast it to MainActivity.
     */
    public final BrowserActivity browserPage; // Browser Activity (Context)

    public BrowserWebViewClient(BrowserActivity browserPage) {
        super();
        this.browserPage = browserPage;
    }

    //
    // WebViewClient callback methods
    // Called by WebView for URL navigation in Browser window.

    @Override
    public final void onPageFinished(WebView view, String strUrl) {
        Logger.debug(">> onPageFinished()");
        Logger.debug("url: [%s]", strUrl);
        super.onPageFinished(view, strUrl);

        // cookie sync
        CookieSyncManager.createInstance(view.getContext()).sync();

        if (this.pageListener != null) {
            this.pageListener.onPageFinished(view, strUrl);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String strUrl, Bitmap favicon) {
        Logger.debug(">> onPageStarted()");
        Logger.debug("url: [%s]", strUrl);

        super.onPageStarted(view, strUrl, favicon);

        if (this.pageListener != null) {
            this.pageListener.onPageStarted(view, strUrl, favicon);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.debug(">> onReceivedError()");
        Logger.debug("description: [%s]", description);
        Logger.debug("failingUrl: [%s]", failingUrl);

        // 인터넷에서 URL 을 Wifi 또는 3G 상태에 상관없이 엑세스 불가능할 때 호출됨
        // 또한 등록되어 있지 않은 프로토콜인 경우 "net::ERR_UNKNOWN_URL_SCHEME" Error 를 발생함
        Intent intent = getIntentFromUrl(failingUrl);
        // A non-null Intent means failingUrl is not an http URL and maps to an Intent, so neither
        // the listener nor the superclass hears of the error; getIntentFromUrl needs a non-null
        // URL.
        if (intent != null) {
            // 사전 등록된 Scheme 이 있을 경우는 아무 일도 하지 않음.
            return;
        }

        if (this.pageListener != null) {
            this.pageListener.onReceivedError(view, errorCode, description, failingUrl);
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Context viewContext = view == null ? null : view.getContext();
        // No proceed or cancel decision is made here; the dialog receives the handler. A null view
        // passes a null Context.
        SslErrorDialogs.showSslErrorDialog(viewContext, handler);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String _url) {
        Logger.debug(">> shouldOverrideUrlLoading()");
        Logger.debug("++ _url: [%s]", _url);

        // Without a network, an alert is shown and true is returned, so WebView neither loads the
        // URL nor reaches the checks below.
        if ( !FileSizeUtil.isNetworkAvailable(this.browserPage) ) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this.browserPage);
            alert.setTitle(R.string.str_confirm_title);
            alert.setMessage(R.string.pop_msg_network_tmp_fail);
            alert.setPositiveButton(R.string.str_ok, new NetworkFailClickListener(this.browserPage));
            alert.setCancelable(true);
            alert.show();
            return true;
        }

        // A null URL is consumed, so the WebView loads nothing.
        if (_url == null) {
            return true;
        }

        try {
            Intent intent = getIntentFromUrl(_url);
            // On API 19 and up an Intent URL is always consumed. Below that, a false result from
            // runUriSchemeUnderKitkat lets the URL go on to the policy checks.
            if (intent != null) {
                if (Build.VERSION.SDK_INT >= 19) {
                    Logger.debug("-- Above KITKAT!!! ");
                    runUriSchemeAboveKitkat(intent, _url);
                    return true;
                } else  {
                    Logger.debug("-- Under KITKAT!!! ");
                    if (runUriSchemeUnderKitkat(intent, _url) == true) {
                        return true;
                    }
                }
            }

            Logger.debug("-- Continue !!!!! ");

            // strip a bare "intent:" prefix (not "intent://") before the policy checks
            String policyUrl = _url;
            if(_url.startsWith("intent:")&& !_url.startsWith("intent://")) {
                policyUrl = _url.substring(7);
            }

            // WebIntentHelper 정책
            if (IntentUrlPolicy.handleIntentUrl(browserPage, policyUrl) == true) {
                Logger.debug("-- WebIntentHelper \uc815\ucc45!");
                return true;
            }

            // Mobile 정책에 따른 Web Protocol 처리
            if (MobileUrlPolicy.findMobilePolicy(browserPage, policyUrl) == true) {
                Logger.debug("-- SBSMobilePolicy \uc815\ucc45!");
                return true;
            }

            // The listener is informed but cannot change the outcome; its return value is ignored
            // and false is returned below.
            if (this.pageListener != null) {
                this.pageListener.shouldOverrideUrlLoading(view, _url);
            }

        } catch (Exception e) {
            // This also catches failed launches from the runUriScheme methods, whose package and
            // market branches do not catch their own exceptions.
            Logger.error(e);
            // A launch that failed leaves a non-web URL that the page cannot load either.
            return !_url.startsWith("http");
        }

        // Returning false lets the WebView load the URL itself.
        return false;
    }

    public static Intent getIntentFromUrl(String strUrl) {
        // Any URL starting with http, including https, yields null. A URL containing "#Intent"
        // yields an Intent only when it starts with "intent:". Any other URL becomes an
        // ACTION_VIEW Intent if it has a non-empty scheme: "tel:123" gives scheme tel, while "abc"
        // has none and gives null. Parse failures return null, and strUrl must not be null.
        Logger.debug(">> getUriScheme()");
        Logger.debug("++ url: [%s]", strUrl);

        Intent _intent = null;

        if ( strUrl.startsWith("http") ) {
            Logger.debug("-- 'http' Scheme !!");
        } else {
            Logger.debug("-- 'Uri' Scheme !!");
            if ( strUrl.contains("#Intent") ) {
                if ( strUrl.startsWith("intent:") ) {
                    Logger.debug("-- Normal Uri Scheme!!");
                    try {
                        _intent = Intent.parseUri(strUrl, Intent.URI_INTENT_SCHEME);
                        // The launch is limited to browsable activities, and any component or
                        // selector from the URL is cleared, so the target is resolved from action,
                        // data, categories and package.
                        _intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        _intent.setComponent(null);
                        _intent.setSelector(null);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            } else {
                Logger.debug("-- Custom Uri Scheme!!");
                try {
                    Uri _uri = Uri.parse(strUrl);
                    if ( _uri != null ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, _uri);
                        String strScheme = intent.getScheme();
                        Logger.debug("++ scheme = [%s]", strScheme);

                        if ( strScheme != null && strScheme.length() > 0 ) {
                            Logger.debug("-- Custom Uri Scheme ==> Exgist!!");
                            _intent = intent;
                        } else {
                            Logger.debug("-- Custom Uri Scheme ==> Not Exgist!!");
                        }

                    }
                } catch (Exception e) {
                    Logger.debug("-- Custom Intent Scheme Exception!!");
                }
            }
        }

        return _intent;
    }

    /**
     * Check if a package with the specified name is installed
     * @param intent
     * @return true if installed, false otherwise.
     */
    public final boolean isPackageInstalled(Intent intent) {
        // Scans all installed packages for an exact match with the Intent's package. An empty
        // package, a missing activity or any exception gives false.
        Logger.debug(">> isInstalledPackage()");
        Logger.debug("++ intent: [%s]", intent.toString() );

        String _pkg = intent.getPackage();

        try {

            if ( TextUtils.isEmpty( _pkg ) ) return false;
            if ( this.browserPage == null  ) return false;

            PackageManager pm = this.browserPage.getPackageManager();
            List<PackageInfo> packageList = pm.getInstalledPackages(PackageManager.GET_META_DATA);

            if ( packageList != null ) {
                for (PackageInfo i : packageList) {
                    if ( i != null ){
                        if (i.packageName!=null && i.packageName.equals(_pkg)) {
                            Logger.debug("++ pkg: [%s]", _pkg );
                            return true;
                        }
                    }
                }
            }

            return false;

        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Market 에서 제공된 application 설치
     * @param pkg
     */
    public final void openMarketInstall(String pkg) {
        Logger.info(">> installPackage");
        Logger.debug("++ pkg: [%s]", pkg);

        try {
            Intent intent;

            // Builds a market details URI for the package; a failed launch is logged rather than
            // thrown, so callers continue either way.
            Uri _uri = Uri.parse("market://details?id=" + pkg);
            if ( _uri == null ) return;

            intent = new Intent(Intent.ACTION_VIEW, _uri);

            if ( this.browserPage == null ) return;

            try {
                Logger.debug("++ go to market.");
                // The same request code is used for every launch from this class.
                this.browserPage.startActivityForResult(intent, 30000);
            } catch (Exception e) {
                Logger.error(e);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    //-------------------------------------------
    // Market URI Scheme
    //
    // Android >= 4.4 KITKAT
    //-------------------------------------------
    public final void runUriSchemeAboveKitkat(Intent intent, String strUrl){
        // The checks run in a fixed order. A scheme beginning with "browser" goes to
        // showInternalBrowser. Next, a known package is launched or sent to the store, then a
        // market scheme is launched, and anything else is launched last. Only that last launch
        // catches its exception; failures in the package and market branches reach
        // shouldOverrideUrlLoading, which then consumes non-http URLs.
        Logger.debug(">> runUriScheme_AboveKitkat()");
        Logger.debug("++ intent: [%s]", intent );

        String      _pkg                = null;
        String      _act                = null;
        Set<String> _categorySet        = null;
        ComponentName   _component      = null;
        String      _scheme             = null;

        _pkg           = intent.getPackage();
        _act           = intent.getAction();
        _categorySet   = intent.getCategories();
        _component     = intent.getComponent();
        _scheme        = intent.getScheme();

        Logger.debug("++ pkg: [%s]", _pkg );
        Logger.debug("++ act: [%s]", _act );

        if ( _categorySet != null ) {
            for ( String s1 : _categorySet ) {
                Logger.debug("++ cat: [%s]", s1 );
            }
        }

        Logger.debug("++ componentName: [%s]", _component );
        Logger.debug("++ scheme: [%s]", _scheme );

        if ( this.browserPage == null ) {
            return;
        }

        // 브라우저 실행 및 외부 브라우저 실행으로 넘김...
        if ( _scheme != null && _scheme.startsWith("browser") ) {
            Logger.debug("-- Browser!!!");
            showInternalBrowser(strUrl);
            if ( ((MainActivity)this.browserPage).getBrowserViewCount() > 0 ) {
                this.browserPage.forcedRemoveBrowserView();
            }
        } else
        // 패키지 명을 알고 있는경우
        if ( _pkg != null && _pkg.length() > 0 ) {
            // An installed package is launched directly; a missing one opens its store page
            // instead.
            boolean _isInstalled = isPackageInstalled( intent );
            Logger.debug("++ isInstalled: [%d]", _isInstalled );
            if ( !_isInstalled ) {
                openMarketInstall(_pkg);
            } else {
                this.browserPage.startActivityForResult(intent, 30000);
            }
        } else
        // Google Market 일때
        if ( _scheme != null && _scheme.equals("market") ) {
            Logger.debug("-- scheme market !!!");
            this.browserPage.startActivityForResult(intent, 30000);
        } else
        // Etc..
        {
            Logger.debug("-- scheme else !!!");
            try {
                this.browserPage.startActivityForResult(intent, 30000);
            } catch (Exception e) {
                Logger.debug("-- Exception !!!");
            }
        }
    }

    //-------------------------------------------
    // Market URI Scheme
    //
    // Android < 4.4 KITKAT
    //-------------------------------------------
    public final boolean runUriSchemeUnderKitkat(Intent intent, String strUrl) {
        // Uses the same dispatch order as runUriSchemeAboveKitkat but calls startActivity and
        // reports whether the URL was handled. It returns false only when the final launch fails
        // and the scheme is not "ispmobile", which sends the URL on to the policy checks. A null
        // browserPage counts as handled.
        Logger.debug(">> runUriScheme_UnderKitkat()");
        Logger.debug("++ intent: [%s]", intent );

        boolean     _result             = false;
        String      _pkg                = null;
        String      _act                = null;
        Set<String> _categorySet        = null;
        ComponentName   _component      = null;
        String      _scheme             = null;
        Uri         _uri                = null;

        _pkg           = intent.getPackage();
        _act           = intent.getAction();
        _categorySet   = intent.getCategories();
        _component     = intent.getComponent();
        _scheme        = intent.getScheme();
        _uri           = intent.getData();

        Logger.debug("++ pkg: [%s]", _pkg );
        Logger.debug("++ act: [%s]", _act );

        if ( _categorySet != null ) {
            for ( String s1 : _categorySet ) {
                Logger.debug("++ cat: [%s]", s1 );
            }
        }
        Logger.debug("++ componentName: [%s]", _component );
        Logger.debug("++ scheme: [%s]", _scheme );
        Logger.debug("++ getUri: [%s]", _uri );

        if ( this.browserPage == null ) {
            return true;
        }

        // Every branch counts as handled unless the catch below resets this.
        _result = true;

        // 브라우저 실행 및 외부 브라우저 실행으로 넘김...
        if ( _scheme != null && _scheme.startsWith("browser") ) {
            Logger.debug("-- Browser!!!");
            showInternalBrowser(strUrl);
            if ( ((MainActivity)this.browserPage).getBrowserViewCount() > 0 ) {
                this.browserPage.forcedRemoveBrowserView();
            }
        } else
        // 패키지 명을 알고 있는경우
        if ( _pkg != null && _pkg.length() > 0 ) {
            boolean _isInstalled = isPackageInstalled( intent );
            Logger.debug("++ isInstalled: [%d]", _isInstalled );

            if ( !_isInstalled ) {
                openMarketInstall(_pkg);
            } else {
                this.browserPage.startActivity( intent );
            }
        } else
        // Google Market 일때
        if ( _scheme != null && _scheme.equals("market") ) {
            Logger.debug("-- scheme market !!!");
            this.browserPage.startActivity( intent );
        }
        // Etc..
        else {
            Logger.debug("-- scheme else !!!");
            try {
                this.browserPage.startActivity( intent );
            } catch (Exception e) {
                _result = false;
                Logger.debug("-- Exception !!!");

                // An "ispmobile" URL stays consumed even when no app accepts it, so the WebView
                // does not try to load it.
                if ( _scheme.equals("ispmobile") ){
                    _result = true;
                }

            }
        }

        return _result;
    }

    public final void showInternalBrowser(String strUrl) {
        // Drops the first nine characters of strUrl and opens the rest with ACTION_VIEW in
        // whichever app handles it, so strUrl must be at least nine characters long. Any exception
        // from the launch is not caught here.
        Logger.debug(">> showInternalBrowser()");
        Logger.debug("++ strUrl: [%s]", strUrl );

        int nIdx = 9;
        String strBrowserUrl = strUrl.substring(nIdx, strUrl.length());

        /* 외부 다른 블라우져로 열기 */
        Logger.debug("++ strBrowserUrl: [%s]", strBrowserUrl );

        Intent outIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strBrowserUrl));
        this.browserPage.startActivity( outIntent );
    }

}
