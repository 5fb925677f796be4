/*
 * Holds the custom view, its callback and container, and the saved orientation and system UI flags
 * while a WebChromeClient fullscreen view is shown.
 */
package app.browser;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public final class FullscreenVideoHolder {
	public ViewGroup customViewContainer;
	
	public WebChromeClient.CustomViewCallback customViewCallback;
	
	public View customView;
	
	public int originalOrientation = -1;
	
	public int originalSystemUiVisibility = -1;
	
	/**
	 * Drops the view and callback, empties and releases the container, and sets
	 * originalOrientation back to -1.
	 */
	public void reset() {
		if (null != this.customViewCallback) {
			this.customViewCallback = null;
		}

		if (null != this.customView) {
			this.customView = null;
		}

		if (null != this.customViewContainer) {
			if (this.customViewContainer.getChildCount() > 0) {
				this.customViewContainer.removeAllViews();
			}
			this.customViewContainer = null;
		}

		this.originalOrientation = -1;
	}
}
