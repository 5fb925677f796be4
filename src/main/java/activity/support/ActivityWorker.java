/*
 * Thread base holding a typed Activity given at construction and an Intent for subclasses.
 */
package activity.support;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityWorker<ACTIVITY extends Activity> extends Thread {

    public ACTIVITY activity;
    public Intent intent;

    public ActivityWorker(ACTIVITY activity) {
        this.activity = activity;
    }
}
