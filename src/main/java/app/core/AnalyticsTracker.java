/*
 * Implements several unrelated callback interfaces with small fixed behaviours and keeps no
 * instance state. It provides a Glide transcoder that turns a GIF drawable's buffer into bytes, a
 * Glide lifecycle that starts listeners at once, a task continuation that returns null, an event
 * logger that drops events, and a byte-slice copier. The static send methods only write debug
 * logs, holding the AnalyticsLifecycle.class monitor so their output does not interleave with
 * initialize and destroy. The extra constructors ignore their arguments.
 */
package app.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.ByteBufferUtil;
import com.google.android.gms.internal.measurement.u2_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.nio.ByteBuffer;

import analytics.EventLogger;
import logging.Logger;
import text.MessageFormatter;

public class AnalyticsTracker
        implements ResourceTranscoder, Lifecycle, u2_2, EventLogger, Continuation {

    public AnalyticsTracker() {
    }

    /**
     * The bundle is ignored. The only effect is a debug line saying the event was skipped, written
     * when the FirebaseCrashlytics tag is loggable at DEBUG.
     */
    @Override
    public final void logEvent(Bundle bundle) {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }

    /**
     * Returns a new array holding the slice from offset for length bytes. For example, offset 2
     * and length 3 on a 10-byte array copies indices 2, 3 and 4. A negative length throws
     * NegativeArraySizeException, and a slice past the end makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    @Override
    public final byte[] e(byte[] bytes, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(bytes, offset, copy, 0, length);
        return copy;
    }

    /**
     * The resource must hold a GifDrawable, or the cast throws ClassCastException. The drawable's
     * backing buffer is copied out to a byte array and wrapped as a bytes resource.
     */
    @Override
    public final Resource transcode(Resource resource, Options options) {
        ByteBuffer buffer = ((GifDrawable) resource.get()).getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(buffer));
    }

    public static void sendEvent() {
        // Locks the same AnalyticsLifecycle.class monitor as initialize and destroy, so these
        // log lines never interleave with those.
        synchronized (AnalyticsLifecycle.class) {
            Logger.debug(">> sendEvent()");
            // Category, action and label are fixed strings, so every call logs the same event.
            Logger.debug("++ category: [%s]", "[A] 온에어");
            Logger.debug("++ action: [%s]", "[A] 버튼선택");
            Logger.debug("++ label: [%s]", "[A] 온에어 버튼");
            try {
                if (TextUtils.isEmpty("[A] 온에어")) {
                    Logger.debug("-- 카테고리가 없음!");
                } else if (TextUtils.isEmpty("[A] 버튼선택")) {
                    Logger.debug("-- 액션이 없음!");
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null like "", so a null or empty screenName only adds a warning
     * line and nothing is thrown.
     */
    public static void sendScreenView(String screenName) {
        synchronized (AnalyticsLifecycle.class) {
            Logger.debug(">> sendScreenView()");
            Logger.debug("++ screenName: [%s]", screenName);
            try {
                if (TextUtils.isEmpty(screenName)) {
                    Logger.debug("-- 스크린 이름이 없음!");
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Nothing is stored by addListener, so there is nothing to remove.
     */
    @Override
    public final void removeListener(LifecycleListener listener) {
    }

    /**
     * Returns null whatever the task's outcome.
     */
    @Override
    public final Object then(Task task) {
        return null;
    }

    /**
     * The listener is started at once and not kept, so it never receives later stop or destroy
     * calls from this object.
     */
    @Override
    public final void addListener(LifecycleListener listener) {
        listener.onStart();
    }

    public AnalyticsTracker(Object ignored) {
    }

    public AnalyticsTracker(MessageFormatter utils) {
    }
}
