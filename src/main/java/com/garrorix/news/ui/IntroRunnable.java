/*
 * Deferred call that, when run, hands the stored intro target and arguments to showSplash on the
 * ActivityNewsIntro held by the given IntroCallback.
 */
package com.garrorix.news.ui;

import app.core.IntroTarget;

public final class IntroRunnable implements Runnable {
    public final ActivityNewsIntro.IntroCallback owner;
    public final IntroTarget target;
    public final Object[] args;

    public IntroRunnable(ActivityNewsIntro.IntroCallback owner, IntroTarget target, Object[] args)
    {
        this.owner = owner;
        this.target = target;
        this.args = args;
    }

    @Override
    public final void run()
    {
        ActivityNewsIntro intro = this.owner.intro;
        intro.showSplash(this.target, this.args);
    }
}
