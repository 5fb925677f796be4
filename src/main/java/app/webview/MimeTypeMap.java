/*
 * Fixed lookup from lower-case file extension to MIME type, filled in the constructor with the
 * three media types MediaUrlHandler recognises.
 */
package app.webview;

import java.util.HashMap;

public final class MimeTypeMap extends HashMap<String, String>
{
    public MimeTypeMap()
    {
        put("mp4", "video/mp4");
        put("mp3", "audio/mp3");
        put("m3u8", "application/vnd.apple.mpegurl");
    }
}
