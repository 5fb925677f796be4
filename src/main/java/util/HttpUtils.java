/*
 * Sends one blocking HttpURLConnection request per call. An empty body means a GET, and a
 * non-empty one is sent as a UTF-8 form POST. Any status outside 2xx becomes an IOException. The
 * connection is always disconnected in finally, and fetch and post are plain aliases of request.
 */
package util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls of the app: a GET, or a form POST when there is a body. The user agent is the
 * process' "http.agent" property, which the callers set.
 */
public final class HttpUtils
{
    /**
     * In milliseconds; it applies to the connect and to each blocking read separately, so a slow
     * response can take longer than 15 seconds overall.
     */
    private static final int TIMEOUT = 15000;

    private HttpUtils()
    {
    }

    /** GET the URL, or POST the form body when it isn't empty; @return the response body. */
    public static String request(String url, String body) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Read on every request, so a user agent set later takes effect on the next call.
            String agent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(agent)) {
                conn.setRequestProperty("User-Agent", agent);
            }
            // A null or "" body leaves the default GET method in place, which also applies when
            // post is called with no body.
            if (!TextUtils.isEmpty(body)) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Content-Length is the UTF-8 byte count rather than the character count: a Hangul
                // syllable counts 3 bytes. Fixed-length mode also streams the body instead of
                // buffering it.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = conn.getResponseCode();
            // The error body is not read; the exception carries only the status code and the URL.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // Decoding the whole buffer at once keeps a multi-byte character that spans two
                // 8192-byte chunks intact.
                return buffer.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Same as {@link #request}. */
    public static String fetch(String url, String body) throws IOException
    {
        return request(url, body);
    }

    /** POST the form body; @return the response body. */
    public static String post(String url, String body) throws IOException
    {
        // Behaves exactly like request, so the form body decides the method.
        return request(url, body);
    }
}
