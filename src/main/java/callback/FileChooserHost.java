package callback;

/**
 * Marks the holder that receives the WebView's file-chooser request.
 */
public interface FileChooserHost
{
}
