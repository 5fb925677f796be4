/*
 * Turns the intro config text into an IntroTarget in one pass. The Android phone version is the
 * only required key; every other field falls back to an empty string when its key is absent.
 */
package parser;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.IntroTarget;

/**
 * Reads the intro config, a JSON object:
 * {"ver_android_phone":"1.0.1","ver_android_tablet":..,"ver_ios_phone":..,"ver_ios_tablet":..,
 * "service_yn":"Y","menu_title":..,"menu_img":..,"menu_url":..,"menu_target":..}.
 */
public final class IntroParser
{
    private IntroParser()
    {
    }

    /** @throws JSONException when the text is no JSON object or has no ver_android_phone. */
    public static IntroTarget parse(String json) throws JSONException
    {
        JSONObject object = new JSONObject(json);
        IntroTarget target = new IntroTarget();
        // getString throws JSONException when the key is missing, which aborts the whole parse.
        target.verAndroidPhone = object.getString("ver_android_phone");
        // optString gives "" for a missing key, so these fields are never null.
        target.verAndroidTablet = object.optString("ver_android_tablet");
        target.verIosPhone = object.optString("ver_ios_phone");
        target.verIosTablet = object.optString("ver_ios_tablet");
        target.serviceYn = object.optString("service_yn");
        target.menuTitle = object.optString("menu_title");
        target.menuImg = object.optString("menu_img");
        target.menuUrl = object.optString("menu_url");
        target.menuTarget = object.optString("menu_target");
        return target;
    }
}
