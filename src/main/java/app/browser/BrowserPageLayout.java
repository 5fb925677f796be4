/*
 * Builds one browser page: inflates the view_browser layout into itself, looks up the title, close
 * button, progress bar and contents container, then places the supplied pull-to-refresh wrapper
 * inside the contents container and exposes its WebView. A pull-down reloads the WebView through
 * onRefresh, but the wrapper is left in DISABLED mode, so that path only runs once a caller
 * changes the mode. Tapping the close area hands the WebView to the activity's closeBrowserView,
 * and touches on the title bar are swallowed.
 */
package app.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import logging.Logger;

import com.garrorix.news.R;
import com.garrorix.news.ui.pulltorefresh.PullToRefreshBase;
import com.garrorix.news.ui.pulltorefresh.PullToRefreshWebView;

@Deprecated
public final class BrowserPageLayout extends RelativeLayout implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<WebView>{
	public final BrowserActivity activity;

	public final PullToRefreshWebView pullToRefresh;
	
	public TextView titleView = null;
	
	public LinearLayout closeButton = null;
	
	public ProgressBar progressBar = null;
	
	public WebView webView = null;
	
	public RelativeLayout contentsLayout = null;
	
	public boolean titleVisible = true;

	public boolean scrollToTopOnLoad = false;

	public BrowserPageLayout(BrowserActivity activity, PullToRefreshWebView refreshWebView) {
		super(activity);

		this.activity = activity;
		this.pullToRefresh = refreshWebView;
		// Runs last in the constructor because it reads activity and pullToRefresh, which must
		// already be assigned.
		onCreateLayout();
	}

	private void onCreateLayout() {
		Logger.debug(">> onCreateLayout()");
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_browser, this, true);
		
		titleView = (TextView) findViewById(R.id.BROWSER_PAGE_TV_TITLE);
		closeButton = (LinearLayout) findViewById(R.id.BROWSER_PAGE_LL_CLOSE);
		progressBar = (ProgressBar) findViewById(R.id.BROWSER_PAGE_PB_PROGRESS);
		contentsLayout = (RelativeLayout) findViewById(R.id.BROWSER_PAGE_RL_CONTENTS);
		
		closeButton.setOnClickListener(this);
		// The WebView is the wrapper's refreshable view; getWebView, getUrl and onRefresh all act
		// on this one instance.
		this.webView = this.pullToRefresh.getRefreshableView();
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.pullToRefresh.setOnRefreshListener(this);
		this.pullToRefresh.getLoadingLayoutProxy().setPullLabel(this.getResources().getString(R.string.reload_text_pull));
		this.pullToRefresh.getLoadingLayoutProxy().setReleaseLabel(this.getResources().getString(R.string.reload_text_release));
		this.pullToRefresh.getLoadingLayoutProxy().setRefreshingLabel("");
		this.pullToRefresh.getLoadingLayoutProxy().setLastUpdatedLabel("");
		// With mode DISABLED no pull gesture starts, so the labels set above only appear if the
		// mode is changed later.
		this.pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
		
		
		
		RelativeLayout titleContainer = (RelativeLayout) findViewById(R.id.BROWSER_PAGE_RL_TITLE);
		if(titleContainer != null) {
			Logger.debug("-- 메인 뷰 타이틀 터치막기!");
			titleContainer.setOnTouchListener(new ConsumeTouchListener());
		}

		// A view can have only one parent, so this throws IllegalStateException if the wrapper is
		// already attached elsewhere.
		contentsLayout.addView(pullToRefresh);
		contentsLayout.requestLayout();
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		Logger.debugFormat("onRefresh refreshView=[%s]", refreshView);
		
		if(this.webView != null) {
			this.webView.reload();
		}
	}

	public String getUrl() {
		if(this.webView != null) {
			return webView.getUrl();
		}
		return null;
	}

	public WebView getWebView() { return this.webView; }

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id == R.id.BROWSER_PAGE_LL_CLOSE) {
			activity.closeBrowserView(webView);
		}
	}
}
