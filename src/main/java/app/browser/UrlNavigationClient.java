/*
 * Takes over the first navigation a web view attempts and sends it elsewhere. Three fixed account
 * pages and "browser" scheme URLs open through an ACTION_VIEW intent. Premium-host URLs go to
 * ActivityNewsWeb.openSoupUri if it accepts them. Anything else launches ActivityNewsWeb for a
 * result, passing the URL and the current page as referer. onPageStarted and both
 * shouldOverrideUrlLoading overloads all call handleUrl, whose mStarted flag lets only the first
 * call act. After acting, it destroys the BaseWebView and clears both view references.
 */
package app.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.BaseWebView;
import com.garrorix.news.webkit.ActivityNewsWeb;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import logging.Logger;

public final class UrlNavigationClient extends WebViewClient {
	/**
	 * Matched by exact string equality, so a query string or trailing slash sends these URLs down
	 * the generic branch instead.
	 */
	private static final String URL_JOIN = "https://join.broadcaster.example/join/join.do";
	private static final String URL_FIND_ID = "https://join.broadcaster.example/help/find_id.do";
	private static final String URL_FIND_PWD = "https://join.broadcaster.example/help/find_pwd.do";

	private static final String SCHEME_BROWSER = "browser";
	/**
	 * Prefix form of the browser scheme; its payload starts after these nine characters.
	 */
	private static final String BROWSER_VIEW_PREFIX = "browser::";
	private static final String HOST_PREMIUM = "premium.broadcaster.example";

	public WebView mWebView = null;
	public BaseWebView mBaseWebView = null;
	/**
	 * Set by the first handleUrl call and never cleared, so each instance handles at most one
	 * navigation.
	 */
	public boolean mStarted = false;
	public boolean mHandled = false;

	public UrlNavigationClient(WebView webView, BaseWebView baseWebView) {
		super();

		mWebView = webView;
		mBaseWebView = baseWebView;
	}

	/**
	 * Unparsable input, including null (Uri.parse throws and the exception is caught), and
	 * scheme-less strings give false; a "browser" scheme or "browser::" prefix gives true.
	 */
	public static boolean isBrowserScheme(final String url) {
		Uri uri = null;

		try {
			uri = Uri.parse(url);
		} catch (Exception e) {
			uri = null;
		}

		if (uri == null) {
			return false;
		}

		final String scheme = uri.getScheme();
		if (scheme == null) {
			return false;
		} else if (scheme.equals(SCHEME_BROWSER) == true) {
			return true;
		} else if (uri.toString().startsWith(BROWSER_VIEW_PREFIX) == true) {
			return true;
		}
		return false;
	}

	// Handles only the first navigation, then tears down the temporary web view.
	public final boolean handleUrl(WebView webView, final String url) {
		// Repeat calls return false, so the WebView does not treat later navigations as consumed.
		if (mStarted == true) {
			return false;
		}
		mStarted = true;

		if (mHandled == false) {
			mHandled = true;

			final Context context = webView.getContext();

			if (url.equals(URL_JOIN) == true || url.equals(URL_FIND_ID) == true || url.equals(URL_FIND_PWD) == true) {
				// The instanceof test already rejects null; a non-Activity context skips the
				// launch, but teardown below still runs.
				if (context != null && context instanceof Activity) {
					try {
						Uri uri = Uri.parse(url);

						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						ContextCompat.startActivity(context, intent, null);
					} catch (Exception e) {
						Logger.error(e);
					}
				}
			} else if (isBrowserScheme(url) == true) {
				if (context != null && context instanceof Activity) {
					try {
						Uri uri = null;

						// Strip the "browser::" prefix and open the remainder externally
						{
							if (isBrowserScheme(url) == true) {
								Uri uriTmp = null;

								try {
									uriTmp = Uri.parse(url);
								} catch (Exception e) {
									uriTmp = null;
								}

								if (uriTmp != null) {
									final String string = uriTmp.toString();
									// A string no longer than "browser::" has no payload, so uri
									// stays null.
									if (BROWSER_VIEW_PREFIX.length() < string.length()) {
										try {
											uri = Uri.parse(string.substring(string.startsWith(BROWSER_VIEW_PREFIX) ? BROWSER_VIEW_PREFIX.length() : SCHEME_BROWSER.length() + 1, string.length()));
										} catch (Exception e) {
											Logger.error(e);
										}
									} else {
										uri = null;
									}
								} else {
									uri = null;
								}
							} else {
								uri = null;
							}
						}

						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						ContextCompat.startActivity(context, intent, null);
					} catch (Exception e) {
						Logger.error(e);
					}
				}
			} else if (HOST_PREMIUM.equals(Uri.parse(url).getHost()) == true && ActivityNewsWeb.openSoupUri(context, url) == true) {
			} else {
				// The referer comes from the view given to the constructor, not the webView
				// argument.
				final String referer = mWebView.getUrl();
				final Bundle bundle = new Bundle();

				// Keys are only set for http or https values, so a non-web URL produces a bundle
				// without "url".
				if (URLUtil.isHttpsUrl(url) == true || URLUtil.isHttpUrl(url) == true) {
					bundle.putString("url", url);
				}

				if (URLUtil.isHttpsUrl(referer) == true || URLUtil.isHttpUrl(referer) == true) {
					bundle.putString("referer", referer);
				}

				if (context != null && context instanceof Activity) {
					Intent intent = new Intent(context, ActivityNewsWeb.class).putExtra("url_information", bundle);

					try {
						// 3000 is the request code the calling Activity sees in onActivityResult.
						ActivityCompat.startActivityForResult((Activity)context, intent, 3000, null);
					} catch (Exception e) {
						Logger.error(e);
					}
				}
			}

			// Teardown runs after every branch, even when a launch failed. Loading stops and the
			// clients are detached before destroy. Nulling the field keeps later code from
			// touching the destroyed view.
			if (mBaseWebView != null) {
				mBaseWebView.stopLoading();
				mBaseWebView.setWebViewClient(null);
				mBaseWebView.setWebChromeClient(null);
				mBaseWebView.destroy();
				mBaseWebView = null;
			}

			if (mWebView != null) {
				mWebView = null;
			}

			return true;
		}
		return false;
	}

	@Override
	public final void onPageStarted(WebView webView, final String url, final Bitmap bitmap) {
		// The return value is ignored here. This hook fires for loads that never pass through
		// shouldOverrideUrlLoading, such as the initial loadUrl.
		handleUrl(webView, url);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, final String url) {
		Logger.debug("++     url: [%s]", url);
		return handleUrl(webView, url);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final boolean shouldOverrideUrlLoading(WebView webView, final WebResourceRequest request) {
		Logger.debug("++     request: [%s]", request);

		if (request != null && request.getUrl() != null) {
			return handleUrl(webView, request.getUrl().toString());
		}
		return false;
	}
}
