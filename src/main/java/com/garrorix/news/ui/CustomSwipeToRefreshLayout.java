/*
 * Swipe-to-refresh container that stops intercepting a gesture once it has moved sideways farther
 * than the system touch slop. Horizontal drags are left to child views, while vertical pulls still
 * reach the refresh logic.
 */
package com.garrorix.news.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeToRefreshLayout extends SwipeRefreshLayout {
    public float touchStartX;
    public final int touchSlop;

    public CustomSwipeToRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Scaled touch slop in pixels for this display.
        touchSlop = (ViewConfiguration.get(context)).getScaledTouchSlop();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchStartX = MotionEvent.obtain(ev).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // 가로 이동이 터치 슬롭보다 크면 가로채지 않는다.
                float xDiff = Math.abs(ev.getX() - touchStartX);
                if (xDiff > touchSlop)
                {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
