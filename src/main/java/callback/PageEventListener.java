package callback;

/**
 * Marks the owner of the WebView's window events (window.open / window.close).
 */
public interface PageEventListener
{
}
