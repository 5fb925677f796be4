/*
 * Decides whether a URL loaded in a WebView should go to another app, and starts the matching
 * activity through the stored Context. handleUrl is the entry point. An intent: URL is parsed into
 * an Intent and passed to handleIntentUrl, which checks whether the target package is installed
 * and then either opens its market page or launches the app. market: URLs and Play Store detail
 * URLs are opened with ACTION_VIEW, and anything else goes to openUri. When fallbackHandler is
 * set, it takes the place of launching an installed app or an intent with no package.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import java.net.URISyntaxException;

import callback.UrlHandlerCallback;
import callback.UrlInterceptor;

/**
 * Opens intent:, market: and other non-web URLs with external activities.
 */
public final class IntentUrlHandler implements UrlInterceptor
{
    /**
     * True only when the host is exactly play.google.com, the path is exactly /store/apps/details
     * and the id query parameter is non-empty, so a path with a trailing slash or a missing id
     * gives false. A null host or path throws inside the try and yields false, as does an opaque
     * URI, on which getQueryParameter throws UnsupportedOperationException.
     */
    public static boolean isPlayStoreUrl(Uri url)
    {
        String host, path, id;
        boolean playStoreUrl = false;
        try
        {
            host = url.getHost();
            path = url.getPath();
            id = url.getQueryParameter("id");
            if (host.equals("play.google.com"))
            {
                if (path.equals("/store/apps/details"))
                {
                    if (!TextUtils.isEmpty(id))
                    {
                        playStoreUrl = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            playStoreUrl = false;
        }
        return playStoreUrl;
    }

    /**
     * Optional; when set, handleIntentUrl calls it instead of launching the installed app and
     * returns without starting anything itself.
     */
    public UrlHandlerCallback fallbackHandler;
    public final Context context;

    public IntentUrlHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Handles shouldOverrideUrlLoading() call from WebView. If URLs starts with "intent:" scheme,
     * processes further and if URL starts with "market:" scheme or is a Play Store URL, starts Activity
     * that handles it. Otherwise, opens the URL with ACTION_VIEW.
     *
     * @param view WebView
     * @param uri  uri object
     * @return false if an "intent:" or "market:" URL found no Activity or the URL could not be parsed, otherwise true.
     */
    @Override
    public boolean handleUrl(WebView view, Uri uri)
    {
        // Stays false when one of the caught exceptions escapes the branches below, so the caller
        // treats the URL as not handled.
        boolean res = false;
        try
        {
            final String scheme = uri.getScheme();
            // The scheme comparison is case-sensitive, so only the lower-case schemes intent and
            // market match.
            if (scheme.equals("intent"))
            {
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                // Adding the browsable category and clearing any explicit component and selector
                // restrict the parsed intent to activities that accept browsable implicit intents,
                // instead of a component named inside the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // res becomes true once this returns, whether the app was launched, its market
                // page was opened or the fallback handler ran.
                handleIntentUrl(intent, uri);
                res = true;
            }
            else if (scheme.equals("market") || isPlayStoreUrl(uri))
            {
                // android 표준 스킴을 실행 시킨다.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                res = true;
            }
            else
            {  // inapp/mobile web 영역
                try
                {
                    // openUri returns without starting anything for about:blank, yet res still
                    // becomes true, so the WebView does not load it either.
                    openUri(uri);
                    res = true;
                }
                catch (ActivityNotFoundException ex)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.getScheme();
                    intent.getPackage();
                    res = true;
                }
            }
        }
        catch (ActivityNotFoundException e)
        {   // no activity found: not handled
        }
        catch (URISyntaxException e)
        {   // malformed intent uri: not handled
        }
        catch (UnsupportedOperationException e)
        {   // not handled
        }
        return res;
    }

    /**
     * Starts an ACTION_VIEW activity for the URI unless its text is exactly about:blank;
     * ActivityNotFoundException propagates to the caller.
     */
    public void openUri(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // about:blank 는 열지 않는다.
        if (uri != null && uri.toString().equals("about:blank"))
        {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Handles intent: url
     *
     * @param intent
     */
    public void handleIntentUrl(final Intent intent, Uri uri)
    {
        // packageName comes from the package part of the intent: URL and may be null; either
        // lookup failure caught below leaves installed false.
        final String packageName = intent.getPackage();
        boolean installed = false;
        try
        {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null)
            {
                installed = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            /* noop: installed stays false */
        }
        catch (NullPointerException e1)
        {
            /* noop: installed stays false */
        }
        if (installed == false && packageName != null)
        {
            // Package(app) not installed so launch default market url
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            context.startActivity(marketIntent);
        }
        else
        {
            if (fallbackHandler != null)
            {
                fallbackHandler.handle();
                return;
            }
            // Package(app) installed so launch app
            Intent intentLaunchThisPackage = null;
            try
            {
                String intentAppPkgName = intent.getPackage();
                Uri intentDataUri = intent.getData();
                intentLaunchThisPackage = intentAppPkgName == null ? null : context.getPackageManager()
                        .getLaunchIntentForPackage(intentAppPkgName);
                ComponentName comp = intentLaunchThisPackage.getComponent();
                intentLaunchThisPackage = new Intent(Intent.ACTION_VIEW);
                intentLaunchThisPackage.setPackage(intentAppPkgName);
                intentLaunchThisPackage.setComponent(comp);
                intentLaunchThisPackage.setData(intentDataUri);
            }
            catch (NullPointerException e)
            {
                intentLaunchThisPackage = null;
            }
            if (intentLaunchThisPackage == null)
            {
                intentLaunchThisPackage = intent;
            }
            context.startActivity(intentLaunchThisPackage);
        }
    }
}
