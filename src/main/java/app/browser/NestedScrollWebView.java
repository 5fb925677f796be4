/*
 * A WebView that takes part in AndroidX nested scrolling as a child: each NestedScrollingChild
 * call goes to a lazily created NestedScrollingChildHelper using touch-type scrolling.
 * onTouchEvent turns finger movement into deltas, offers them to the nested parent before and
 * after the WebView's own handling, and keeps the running window offset for the gesture.
 * onScrollChanged records the web content's scroll position and notifies every registered
 * ScrollStateListener. nestedOffset is zeroed on ACTION_DOWN and again, together with the drag
 * flags, on ACTION_UP or ACTION_CANCEL.
 */
package app.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import app.webview.BaseWebView;

import java.util.ArrayList;

public final class NestedScrollWebView extends BaseWebView implements NestedScrollingChild {

    /**
     * Sticky for the gesture: once either flag is set it stays until ACTION_UP or ACTION_CANCEL,
     * and verticalDrag is tested first, so it wins if both become true.
     */
    public boolean verticalDrag;
    public boolean horizontalDrag;
    public int lastX;
    public int lastY;
    /**
     * Reused output arrays for the helper's dispatch calls, so no array is allocated per move
     * event; nestedOffset sums the parent-caused window shift since ACTION_DOWN.
     */
    public final int[] scrollOffset = new int[2];
    public final int[] scrollConsumed = new int[2];
    public final int[] nestedOffset = new int[2];
    public NestedScrollingChildHelper scrollingChildHelper;
    public VelocityTracker velocityTracker;

    /**
     * Mirrors the last left value passed to onScrollChanged and is read through getWebScrollX.
     */
    public int webScrollX;

    public int webScrollY;

    /**
     * Iterated while holding this list's monitor; a listener that adds or removes entries from
     * onScrolled makes the iterator throw ConcurrentModificationException.
     */
    public final ArrayList<ScrollStateListener> scrollListeners = new ArrayList<>();

    public NestedScrollWebView(Context context){
        super(context);
    }

    /**
     * Created on first use, so every nested scrolling call shares one helper bound to this view.
     */
    private NestedScrollingChildHelper getScrollingChildHelper(){
        if(scrollingChildHelper == null){
            scrollingChildHelper = new NestedScrollingChildHelper(this);
        }
        return scrollingChildHelper;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY,
                                       boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow,
                ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    public int getWebScrollX(){
        return this.webScrollX;
    }

    public int getWebScrollY(){
        return this.webScrollY;
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        webScrollX = l;
        webScrollY = t;

        synchronized(this.scrollListeners){
            if(!this.scrollListeners.isEmpty()){
                for(ScrollStateListener listener : this.scrollListeners){
                    listener.onScrolled();
                }
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained once and reused across gestures; ACTION_UP and ACTION_CANCEL only clear it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        // vtev is a copy shifted by the accumulated nested offset; the calls to super below
        // receive the unshifted event.
        final MotionEvent vtev = MotionEvent.obtain(event);


        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffset[0] = nestedOffset[1] = 0;
        }
        vtev.offsetLocation(nestedOffset[0], nestedOffset[1]);

        boolean result = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {

                result = super.onTouchEvent(event);

                event.getPointerId(0);
                // Adding 0.5 rounds the float coordinate: 10.6 gives 11, 10.4 gives 10.
                int x = (int) (event.getX() + 0.5f);
                int y = (int) (event.getY() + 0.5f);
                lastX = x;
                lastY = y;

                // Keep the parent from intercepting this gesture
                getParent().requestDisallowInterceptTouchEvent(true);

                // Starts a nested scroll on the vertical axis for this gesture; stopNestedScroll
                // in ACTION_UP or ACTION_CANCEL ends it.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int x = (int) (event.getX() + 0.5f);
                int y = (int) (event.getY() + 0.5f);
                // Deltas are previous minus current, so a finger moving up from y 500 to 460 gives
                // dy 40.
                int dx = lastX - x;
                int dy = lastY - y;
                lastX = x;
                lastY = y;

                // treat the drag as horizontal if x-axis depth is > 100 and dominates the y-axis, currently static
                if (Math.abs(dx) > 100 && Math.abs(dx) > Math.abs(dy)) {
                    // For example, dx 120 with dy 30 sets horizontalDrag, while dx 80 with dy 10
                    // sets verticalDrag because 80 is not over 100.
                    horizontalDrag = true;
                } else{
                    verticalDrag = true;
                }

                if(verticalDrag){
                    // The parent may take part of dy first; what it consumed is subtracted, and
                    // its window shift is added to nestedOffset.
                    if(dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)){
                        dy -= scrollConsumed[1];
                        vtev.offsetLocation(0, -scrollOffset[1]);
                        nestedOffset[1] += scrollOffset[1];
                    }
                } else if(horizontalDrag){ //가로 스크롤이 발생할 경우,
                    if(dispatchNestedPreScroll(dx, 0, scrollConsumed, scrollOffset)){
                        dx -= scrollConsumed[0];
                        vtev.offsetLocation(-scrollOffset[0], 0);
                        nestedOffset[0] += scrollOffset[0];
                    }
                }

                result = super.onTouchEvent(event);


                if(verticalDrag){
                    // After the WebView's own scroll, the remaining dy goes to the parent as
                    // unconsumed, with scrollOffset[1] passed in the consumed slot; if the view
                    // moved in the window, lastY shifts by that amount so the next delta ignores
                    // the move.
                    if(dispatchNestedScroll(0, scrollOffset[1], 0 ,dy, scrollOffset)){
                        lastY -= scrollOffset[1];
                         vtev.offsetLocation(0, scrollConsumed[1]);
                        nestedOffset[1] += scrollOffset[1];
                    }
                } else if(horizontalDrag){ //가로 스크롤이 발생할 경우,
                    if(dispatchNestedScroll(scrollOffset[0], 0,dx,0 ,scrollOffset)){
                        lastX -= scrollOffset[0];
                        vtev.offsetLocation(scrollConsumed[0], 0);
                        nestedOffset[0] += scrollOffset[0];
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
                // falls through

            case MotionEvent.ACTION_UP: {
                result = super.onTouchEvent(event);

                // Clearing the flags lets the next gesture be classified afresh.
                horizontalDrag = verticalDrag = false;

                velocityTracker.clear();

                stopNestedScroll();

                nestedOffset[0] = nestedOffset[1] = 0;

                break;
            }
            default:
                result = super.onTouchEvent(event);
        }

        return result;
    }


    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
