/*
 * Checks the two ad image binders against a local web server that serves the app's icon at /ad.png
 * and answers 404 to any other path. Each binder is expected to show its placeholder resource at
 * once and replace it when the load ends: the scaled binder with an AspectRatioDrawable sized from
 * the ad's declared width, the plain one with a BitmapDrawable or its error resource. One
 * ImageContainer is shared by all three binders, so a later binder of the same URL finds the
 * bitmap an earlier one stored.
 */
package com.kakao.adfit.ads.na;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garrorix.news.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageBinderTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Waits at most 200 rounds of 25 ms, about 5 s, idling the main looper each round so results
     * posted there reach the view; on timeout the assert message shows the drawable found instead.
     */
    private static void awaitDrawable(ImageView view, Class<?> type) throws InterruptedException {
        for (int i = 0; i < 200 && !type.isInstance(view.getDrawable()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(String.valueOf(view.getDrawable()), type.isInstance(view.getDrawable()));
    }

    @Test
    public void adImageIsLoadedScaledCachedAndReplacedByThePlaceholderWhenMissing() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/ad.png") ? new MockResponse().setBody(new Buffer().write(png))
                        : new MockResponse().setResponseCode(404);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        ImageContainer container = new ImageContainer();
        String url = server.url("/ad.png").toString();

        ImageView scaled = new ImageView(context);
        new ScaledImageBinder(scaled, new NativeAdModel.AdImageInfo(url, 320, 320), R.drawable.checkbox_off, 0, container);
        assertEquals(R.drawable.checkbox_off, shadowOf(scaled.getDrawable()).getCreatedFromResId());
        assertEquals(context.getString(R.string.adfit_ad_info_description), scaled.getContentDescription());
        awaitDrawable(scaled, AspectRatioDrawable.class);
        float density = context.getResources().getDisplayMetrics().density;
        // The declared 320 is density-independent: at a density of 2.0 the drawable must report
        // round(320 × 2.0) = 640 pixels.
        assertEquals(Math.round(320 * density), scaled.getDrawable().getIntrinsicWidth());

        ImageView plain = new ImageView(context);
        new PlainImageBinder(plain, new NativeAdModel.AdImageInfo(url, 1, 1), 0, 0, container);
        // Checked without waiting, so the bitmap must already sit in the shared container from the
        // first load and be set in the constructor as the very same object.
        assertSame(container.getBitmap(url), ((BitmapDrawable) plain.getDrawable()).getBitmap());

        ImageView missing = new ImageView(context);
        new PlainImageBinder(missing, new NativeAdModel.AdImageInfo(server.url("/gone.png").toString(), 1, 1), 0,
                R.drawable.checkbox_on, container);
        awaitDrawable(missing, BitmapDrawable.class);
        assertEquals(R.drawable.checkbox_on, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }
}
