package util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the device's ANDROID_ID as the push server's uniq_no: URL-safe Base64 without padding,
 * so it goes into a form body as it is. No id gives an empty string.
 */
public final class AndroidIdEncoder {
    public static String encode(String androidId) {
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        // URL_SAFE uses '-' and '_', NO_WRAP drops line breaks and NO_PADDING drops '=', so "ab"
        // encodes to "YWI".
        return Base64.encodeToString(androidId.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
