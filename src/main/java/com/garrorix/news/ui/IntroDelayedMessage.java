package com.garrorix.news.ui;

import android.os.Message;

import java.util.ArrayList;

/**
 * When a() fires, it detaches itself from the request's pending list and reposts the stored load
 * result to the intro handler.
 */
public final class IntroDelayedMessage extends n0.b_2 {
    public final ActivityNewsIntro.IntroLoadCallback introRef;
    public final g1.c_2 request;

    public IntroDelayedMessage(ActivityNewsIntro.IntroLoadCallback loadCallback, g1.c_2 request) {
        super();
        this.introRef = loadCallback;
        this.request = request;
    }

    @Override
    public final void a() {
        // The pending list may be null; when present, removal keeps it from holding this finished
        // callback.
        ArrayList pending = this.request.k;
        if (pending != null) {
            pending.remove(this);
        }

        ActivityNewsIntro intro = this.introRef.intro;
        Object result = this.introRef.result;
        Message msg = intro.handler.obtainMessage(1);
        msg.obj = result;
        // Removing first leaves at most one message 1 queued, so a newer result replaces an older
        // one and arrives 400 ms later.
        intro.handler.removeMessages(1);
        intro.handler.sendMessageDelayed(msg, 400L);
    }
}
