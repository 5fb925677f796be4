package app.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.internal.measurement.u2_2;

import java.nio.ByteBuffer;

import analytics.EventLogger;
import app.image.option.Options;
import buffer.ByteBufferUtil;
import bytes.BytesResource;
import common.StringUtils;
import engine.Resource;
import gif.GifDrawable;
import lifecycle.Lifecycle;
import lifecycle.LifecycleListener;
import logging.Logger;
import tasks.Continuation;
import tasks.Task;
import transcode.ResourceTranscoder;

/**
 * Implements several unrelated callback interfaces with minimal bodies and no fields, so one
 * instance can fill any of these roles.
 */
public class AnalyticsTracker
        implements ResourceTranscoder, Lifecycle, u2_2, EventLogger, Continuation {

    public AnalyticsTracker() {
    }

    @Override
    public final void logEvent(Bundle bundle) {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }

    @Override
    public final byte[] e(byte[] bytes, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(bytes, offset, copy, 0, length);
        return copy;
    }

    @Override
    public final Resource transcode(Resource resource, Options options) {
        byte[] byteArray;
        ByteBuffer buffer = ((GifDrawable) resource.get()).state.frameLoader.decoder.getData().asReadOnlyBuffer();
        int bufferSize = ByteBufferUtil.BUFFER_SIZE;
        ByteBufferUtil.SafeArray safeArray = null;
        if (!buffer.isReadOnly() && buffer.hasArray()) {
            byte[] array = buffer.array();
            int arrayOffset = buffer.arrayOffset();
            safeArray = new ByteBufferUtil.SafeArray(array, arrayOffset, buffer.limit());
        }
        // The backing array is reused only when it spans exactly offset 0 to its full length;
        // otherwise the bytes are copied.
        if (safeArray == null || safeArray.offset != 0 || safeArray.limit != safeArray.data.length) {
            ByteBuffer readOnlyBuffer = buffer.asReadOnlyBuffer();
            byte[] data = new byte[readOnlyBuffer.limit()];
            // Reads from index 0, not the current position, so the copy always holds every byte up
            // to the limit.
            readOnlyBuffer.position(0);
            readOnlyBuffer.get(data);
            byteArray = data;
        } else {
            byteArray = buffer.array();
        }
        return new BytesResource(byteArray);
    }

    public static void sendEvent2() {
        // Locks the same AnalyticsLifecycle.class monitor as initialize2 and destroy2, so these
        // log lines never interleave with those.
        synchronized (AnalyticsLifecycle.class) {
            Logger.debug(">> sendEvent()");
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
     * A null or empty screenName is only noted in the log, and exceptions are caught here, so
     * nothing reaches the caller.
     */
    public static void sendScreenView2(String screenName) {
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

    @Override
    public final void removeListener(LifecycleListener listener) {
    }

    @Override
    public final Object then(Task task) {
        return null;
    }

    @Override
    public final void addListener(LifecycleListener listener) {
        listener.onStart();
    }

    public AnalyticsTracker(Object ignored) {
    }

    public AnalyticsTracker(StringUtils utils) {
    }
}
