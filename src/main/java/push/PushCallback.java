package push;

/**
 * Marks a screen that shows an incoming push message.
 */
public interface PushCallback {
}
