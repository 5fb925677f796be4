/*
 * Declares JavaScript bridge methods with no-op defaults; getAdId returns null, and subclasses
 * override what they support.
 */
package app.browser;

import android.webkit.JavascriptInterface;

public abstract class WebAppInterface {
	@JavascriptInterface
	public void callAdIdGetter(String callback) {

	}

	@JavascriptInterface
	public String getAdId() {
		return null;
	}

	@JavascriptInterface
	public void setPullToRefresh(boolean enabled) {

	}

	@JavascriptInterface
	public void showRatingPopup() {

	}
}
