/*
 * Robolectric tests for the activity.support helpers. One test walks PermissionHelper through
 * grant, direct request and rationale dialog; another checks the URL table. Further tests cover
 * the typed Glide request manager loading a bitmap into a view and several ServiceUtils helpers,
 * including the main dispatcher they supply.
 */
package activity.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AndroidRuntimeException;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garrorix.news.R;

import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.AnalyticsTracker;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private static final String CALL = Manifest.permission.CALL_PHONE;

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void permissionIsCheckedThenRequestedDirectlyOrAfterTheRationale() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(activity.getApplication()).grantPermissions(CALL);
        // A granted permission returns true without starting any request.
        assertTrue(PermissionHelper.checkAndRequestPermission(activity, CALL));

        shadowOf(activity.getApplication()).denyPermissions(CALL);
        // Denied with no rationale to show, the helper returns false and requests the permission
        // at once with request code 0.
        assertFalse(PermissionHelper.checkAndRequestPermission(activity, CALL));
        ShadowActivity.PermissionsRequest direct = shadow.getLastRequestedPermission();
        assertEquals(0, direct.requestCode);
        assertArrayEquals(new String[] {CALL}, direct.requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CALL, true);
        assertFalse(PermissionHelper.checkAndRequestPermission(activity, CALL));
        // With a rationale due, no request is made yet; the last request is still the direct one,
        // and a dialog naming the permission is shown instead.
        assertSame(direct, shadow.getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The 전화 permission is needed. Allow it to go on.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request that follows the positive click is run by draining the main looper before it
        // is checked.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] {CALL}, shadow.getLastRequestedPermission().requestedPermissions);
        // A new request object shows the click issued a fresh request instead of leaving the
        // earlier one in place.
        assertNotSame(direct, shadow.getLastRequestedPermission());

        String notify = Manifest.permission.POST_NOTIFICATIONS;
        shadowOf(activity.getApplication()).denyPermissions(notify);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(notify, true);
        assertFalse(PermissionHelper.checkAndRequestPermission(activity, notify));
        // The message is built from a label for each permission, so a different permission yields
        // different text.
        assertEquals("The 알림 permission is needed. Allow it to go on.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // A permission outside the ones exercised above makes the helper throw
        // AndroidRuntimeException.
        assertThrows(AndroidRuntimeException.class, () -> PermissionHelper.checkAndRequestPermission(activity, Manifest.permission.CAMERA));
    }

    @Test
    public void urlTable() {
        // endsWith is used so the host is not pinned; key 1 appends the suffix to the main page
        // path.
        assertTrue(PermissionHelper.UrlProvider.getUrl(1, "?tab=2").endsWith("/app/newsMain.do?tab=2"));
        // Key 2 takes the argument as the news id and adds fixed parameters after it.
        assertTrue(PermissionHelper.UrlProvider.getUrl(2, "123").endsWith("/app/endPage.do?newsId=123&plink=PUSH&cooper=EXAMPLEAPP"));
        // An unknown key gives null, and a one-argument overload exists.
        assertNull(PermissionHelper.UrlProvider.getUrl(0));
    }

    @Test
    public void typedRequestManagerLoadsADrawableIntoAnImageView() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        CustomRequestManager manager = new CustomRequestManager(Glide.get(context), new AnalyticsTracker(), Collections::emptySet, context);
        // The size comes from the default options, which the manager keeps as CacheRequestOptions.
        manager.setDefaultRequestOptions(new RequestOptions().override(8, 8));
        ImageView view = new ImageView(context);
        TypedRequestBuilder<Bitmap> request = manager.asBitmap().load(R.drawable.icon);
        request.into(view);
        // Glide decodes off the main thread and delivers on the main looper, so the test idles the
        // looper and waits, polling for about 5 seconds at most.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void serviceUtilsHelpers() {
        IllegalAccessException cause = new IllegalAccessException();
        // The wrapped error keeps the given exception as its cause.
        assertSame(cause, ServiceUtils.alpnRemovalError(cause).getCause());
        Throwable error = new Throwable();
        ServiceUtils.addSuppressedCompat(error, cause);
        assertSame(cause, error.getSuppressed()[0]);
        assertEquals("QUEUED", ServiceUtils.stateName(3));
        assertThrows(NullPointerException.class, () -> ServiceUtils.requireNonZero(0));

        // The first service from the iterator is a MainDispatcherFactory; its dispatcher queues
        // blocks on the main looper, so the block only runs once the looper is idled.
        MainCoroutineDispatcher main = ((MainDispatcherFactory) ServiceUtils.createServiceIterator().next())
                .createDispatcher(Collections.emptyList());
        boolean[] ran = new boolean[1];
        main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran[0] = true);
        ShadowLooper.idleMainLooper();
        assertTrue(ran[0]);
    }
}
