package com.garrorix.news.ui;

import android.graphics.drawable.Drawable;
import android.os.Message;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * When the logo animation ends, it detaches itself from the drawable's callbacks and reposts the
 * stored load result to the intro handler.
 */
public final class IntroDelayedMessage extends Animatable2Compat.AnimationCallback {
    public final ActivityNewsIntro.IntroLoadCallback loadCallback;
    public final GifDrawable gifDrawable;

    public IntroDelayedMessage(ActivityNewsIntro.IntroLoadCallback loadCallback, GifDrawable gifDrawable) {
        super();
        this.loadCallback = loadCallback;
        this.gifDrawable = gifDrawable;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        // Removal keeps the drawable from holding this finished callback.
        this.gifDrawable.unregisterAnimationCallback(this);

        ActivityNewsIntro intro = this.loadCallback.intro;
        Object result = this.loadCallback.result;
        Message msg = intro.handler.obtainMessage(1);
        msg.obj = result;
        // Removing first leaves at most one message 1 queued, so a newer result replaces an older
        // one and arrives 400 ms later.
        intro.handler.removeMessages(1);
        intro.handler.sendMessageDelayed(msg, 400L);
    }
}
