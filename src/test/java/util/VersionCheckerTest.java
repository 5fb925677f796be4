/*
 * Checks checkUpdateType against the app's own 1.0.0: a newer major gives 1, a newer minor 2, a
 * newer patch 3, the same or older 0, and unreadable text or null gives -1.
 */
package util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    /** The app is 1.0.0 (the manifest's versionName). */
    @Test
    public void majorMinorForcePatchOffersSameOrOlderNeedsNothingUnreadableIsMinusOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, VersionChecker.checkUpdateType(context, "2.0.0"));
        assertEquals(2, VersionChecker.checkUpdateType(context, "1.1.0"));
        assertEquals(3, VersionChecker.checkUpdateType(context, " 1.0.1 "));
        assertEquals(0, VersionChecker.checkUpdateType(context, "1.0.0"));
        assertEquals(0, VersionChecker.checkUpdateType(context, "0.9.9"));
        // A missing patch is expected to compare as 1.0, equal to the app, giving 0.
        assertEquals(0, VersionChecker.checkUpdateType(context, "1.0"));
        // A single number is the major: 10 > 1 gives 1.
        assertEquals(1, VersionChecker.checkUpdateType(context, "10"));
        assertEquals(-1, VersionChecker.checkUpdateType(context, "v1.0"));
        assertEquals(-1, VersionChecker.checkUpdateType(context, null));
    }
}
