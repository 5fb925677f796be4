/*
 * Stand-in for the vendored pull-to-refresh widget (not served by any registry): a vertical layout
 * that holds a header label and, in a frame, a refreshable view, with only the members the app
 * calls. Pulling down while the view is at its top shows the pull label, past the threshold the
 * release label; releasing there starts refreshing and calls the OnRefreshListener until
 * onRefreshComplete().
 */
package com.garrorix.news.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes here; the library also has PULL_FROM_END, BOTH and MANUAL_REFRESH_ONLY.
     */
    public enum Mode { DISABLED, PULL_FROM_START }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header that shows the labels. */
    public final class LoadingLayout {
        public CharSequence pullLabel = "", releaseLabel = "", refreshingLabel = "", lastUpdatedLabel = "";

        public void setPullLabel(CharSequence label) { pullLabel = label; }

        public void setReleaseLabel(CharSequence label) { releaseLabel = label; }

        public void setRefreshingLabel(CharSequence label) { refreshingLabel = label; }

        /**
         * This label is only stored and never shown by this header, while the library's layout
         * shows it as a sub-header line.
         */
        public void setLastUpdatedLabel(CharSequence label) { lastUpdatedLabel = label; }
    }

    private final T refreshableView;
    private final TextView header;
    private final LoadingLayout loadingLayout = new LoadingLayout();
    private final int threshold;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;
    private int pulled;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A fixed 60dp trigger distance; the library uses the size of its header layout instead.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        // The view sits in a frame, so callers may give it FrameLayout.LayoutParams.
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() { return refreshableView; }

    public final LoadingLayout getLoadingLayoutProxy() { return loadingLayout; }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) { refreshListener = listener; }

    public final void setMode(Mode mode) { this.mode = mode; }

    public final boolean isRefreshing() { return refreshing; }

    /**
     * The header snaps shut here; the library scrolls it closed with an animation.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        showHeader(0, "");
    }

    private boolean isReadyForPull() {
        return mode != Mode.DISABLED && !refreshing && refreshableView.getScrollY() <= 0;
    }

    private void showHeader(int height, CharSequence label) {
        pulled = height;
        header.setText(label);
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPull() && event.getY() - startY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !isReadyForPull()) {
                    return false;
                }
                dragging = true;
                int distance = Math.max(0, (int) (event.getY() - startY) / 2);
                showHeader(distance, distance >= threshold ? loadingLayout.releaseLabel : loadingLayout.pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (pulled >= threshold) {
                    refreshing = true;
                    showHeader(threshold, loadingLayout.refreshingLabel);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    showHeader(0, "");
                }
                return true;
            default:
                return false;
        }
    }
}
