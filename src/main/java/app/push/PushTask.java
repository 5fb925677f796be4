/*
 * Runs one queued job chosen by type, on whichever thread executes it. Type 0 posts a
 * PushRequest's message to its URL and reports the outcome to that request's callback. Other types
 * run a Runnable, run a sync task, call methods on the measurement objects or report an error to a
 * service callback. Each case casts the payload without checking it, so the payload's class must
 * match the type given.
 */
package app.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.measurement.internal.d6_2;
import com.google.android.gms.measurement.internal.k5_2;
import com.google.android.gms.measurement.internal.l6_2;
import com.google.android.gms.measurement.internal.o6_2;
import com.google.android.gms.measurement.internal.q6_2;

import sync.SyncTask;

import service.ServiceCallback;

import logging.Logger;

import util.HttpUtils;

import common.UnsupportedOperation;

import tasks.TaskTarget;

public final class PushTask implements Runnable {
    public final int type;
    public final Object payload;

    public PushTask(Object payload, int type) {
        this.type = type;
        this.payload = payload;
    }



    @Override
    public void run() {

        switch(this.type) {
            case 0:
                String response = "";
                boolean failed = false;
                Logger.log("NetworkThread run()~~~~~~~~~~~~~~~~~~~~");
                // Sets the process-wide system property before every post, turning off HTTP
                // keep-alive.
                System.setProperty("http.keepAlive", "false");

                try {
                    Logger.log("url = " + ((PushRequest) this.payload).url);
                    response = HttpUtils.post(((PushRequest) this.payload).url, ((PushRequest) this.payload).message);
                } catch (Exception e) {
                    // Any exception from the post counts as failure. The callback then gets ret -1
                    // and a null response.
                    failed = true;
                    e.printStackTrace();
                }

                PushRequest request = (PushRequest) this.payload;
                if(request != null && request.callback != null) {
                    // An empty reply counts as failure as well, so a successful call always passes
                    // a non-empty body with ret 0.
                    if(failed || TextUtils.isEmpty(response)) {
                        response = null;
                        failed = true;
                    }

                    // The request's code is passed back unchanged, so callers can tell which
                    // request finished.
                    request.callback.onResult(failed?-1:0, request.code, response);
                }

                return;
            case 1:
                ((TaskTarget) this.payload).getClass();
                new UnsupportedOperation(4);
                throw null;
            case 2:
                // Type 2 comes from the Runnable constructor. It resets the pool thread's priority
                // to default before running the task.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                ((Runnable) this.payload).run();
                return;
            case 3: {
                d6_2 client = ((l6_2) this.payload).c;
                client.d = null;
                client.C();
                return;
            }
            case 4: {
                q6_2 backgroundTask = (q6_2) this.payload;
                backgroundTask.b.d();
                o6_2 tracker = backgroundTask.b;
                tracker.a().m.d("Application backgrounded");
                k5_2 events = tracker.o();
                Bundle bundle = new Bundle();
                events.n();
                events.d();
                events.a.n.getClass();
                // Passes the current wall-clock time, an empty Bundle and the name "_ab".
                events.u(System.currentTimeMillis(), bundle, "_ab");
                return;
            }
            case 5:
                ((SyncTask) this.payload).execute();
                return;
            // Any type above 5, or any negative type, reports error 2 with "Service disconnected".
            default:
                ((ServiceCallback) this.payload).onError(2, "Service disconnected");
                return;
        }
    }

    /**
     * Shortcut for type 2, which runs the given Runnable.
     */
    public PushTask(Runnable runnable) {
        this.type = 2;
        this.payload = runnable;
    }
}
