// Stand-in for the Kakao AdFit SDK's view binder base: an ad's view stays bound until release().
package com.kakao.adfit.common

abstract class ViewBinder {
    private var active = true

    /** Whether the binder still owns its view. */
    fun isActive(): Boolean = active

    /** Lets the view go: later results are dropped. */
    fun release() {
        if (active) {
            active = false
            onRelease()
        }
    }

    protected abstract fun onRelease()
}
