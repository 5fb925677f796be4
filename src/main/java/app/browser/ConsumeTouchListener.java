/*
 * Returns true for every touch, consuming it so the attached view's own onTouchEvent never runs.
 */
package app.browser;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public ConsumeTouchListener(){
        super();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
