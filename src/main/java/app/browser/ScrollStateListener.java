/*
 * A single no-argument callback, fired on each scroll change of the web view.
 */
package app.browser;

/**
 * Told each time the web view's scroll position changes.
 */
public interface ScrollStateListener {
    void onScrolled();
}
