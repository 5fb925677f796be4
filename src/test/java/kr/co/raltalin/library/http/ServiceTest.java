/*
 * Sends requests through Service.request to a MockWebServer with a scalars converter and checks
 * both what the server receives and what comes back to the callback. send passes the same header
 * and body on every call and polls the main looper until Result holds an answer or an error. The
 * first test covers GET, POST, PUT and DELETE in turn and also expects clients built for one cache
 * directory to share one Cache; the second expects an IOException once the server is gone.
 */
package kr.co.raltalin.library.http;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final MockWebServer server = new MockWebServer();

    static class Result implements Callback<String> {
        /**
         * Volatile, so a value written on another thread is seen by the polling loop in send.
         */
        volatile String body;
        volatile Throwable error;

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            body = response.body();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            error = t;
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Result send(Method method, String url) throws InterruptedException {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "abc");
        Result result = new Result();
        Service.request(RuntimeEnvironment.getApplication(), new Params.Builder().setMethod(method).setUrl(url).setBody("payload")
                .setConverter(ScalarsConverterFactory.create()).setHeader(headers).setCallback(result).build());
        // At most 200 rounds of 25 ms; on timeout both fields stay null and the caller's assertion
        // fails.
        for (int i = 0; i < 200 && result.body == null && result.error == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return result;
    }

    @Test
    public void eachMethodSendsItsHeadersAndBodyAndHandsBackTheAnswer() throws Exception {
        for (Method method : new Method[] {Method.GET, Method.POST, Method.PUT, Method.DELETE}) {
            server.enqueue(new MockResponse().setBody("answer " + method));
            assertEquals("answer " + method, send(method, server.url("/api/item?id=1").toString()).body);
            RecordedRequest request = server.takeRequest();
            assertEquals(method.name(), request.getMethod());
            assertEquals("/api/item?id=1", request.getPath());
            assertEquals("abc", request.getHeader("X-Token"));
            // Every call passes the body, yet a GET is expected to arrive with none.
            assertEquals(method == Method.GET ? "" : "payload", request.getBody().readUtf8());
        }
        // each request's client keeps to the one cache of its directory
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "retrofit2");
        assertSame(new ServiceHelper.HttpClientBuilder().setDir(dir).setSize(1024).build().cache(),
                new ServiceHelper.HttpClientBuilder().setDir(dir).setSize(1024).build().cache());
    }

    @Test
    public void unreachableServerGivesTheErrorToTheCallback() throws Exception {
        // Starting and then shutting down leaves a URL for a port nothing listens on, so the
        // connection fails.
        server.start();
        String url = server.url("/api/item").toString();
        server.shutdown();
        assertTrue(send(Method.POST, url).error instanceof IOException);
    }
}
