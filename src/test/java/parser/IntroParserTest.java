/*
 * Feeds IntroParser JSON text and checks the IntroTarget it builds: all nine fields come from
 * their snake_case keys, an absent key such as menu_url becomes an empty string, and JSONException
 * is thrown when ver_android_phone is missing or the text is not JSON at all, such as an HTML
 * page.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.IntroTarget;

@RunWith(RobolectricTestRunner.class)
public class IntroParserTest {
    @Test
    public void readsTheIntroConfigAndRefusesOneWithoutTheAndroidVersion() throws Exception {
        IntroTarget target = IntroParser.parse("{\"ver_android_phone\":\"1.2.3\",\"ver_android_tablet\":\"1.2.0\",\"ver_ios_phone\":\"2.0\","
                + "\"ver_ios_tablet\":\"2.1\",\"service_yn\":\"Y\",\"menu_title\":\"T\",\"menu_img\":\"i.png\",\"menu_url\":\"/u\",\"menu_target\":\"_self\"}");
        assertEquals("1.2.3|1.2.0|2.0|2.1|Y|T|i.png|/u|_self", String.join("|", target.verAndroidPhone, target.verAndroidTablet,
                target.verIosPhone, target.verIosTablet, target.serviceYn, target.menuTitle, target.menuImg, target.menuUrl, target.menuTarget));
        // Only ver_android_phone is required; the other eight keys may all be absent.
        assertEquals("", IntroParser.parse("{\"ver_android_phone\":\"1.0.0\"}").menuUrl);

        assertThrows(JSONException.class, () -> IntroParser.parse("{\"service_yn\":\"Y\"}"));
        assertThrows(JSONException.class, () -> IntroParser.parse("<html>busy</html>"));
    }
}
