/*
 * Exercises AsyncHttpClient and HttpRequest against local HTTP servers under Robolectric. Each
 * test posts a body and waits while idling the main looper, because the handler's callbacks are
 * posted there. It then checks the recorded status, JSON and thread. The cases are a successful
 * reply from NGDIDStubServer, a cancel during a pending request, an HTTP 500, no network, and the
 * log line HttpRequest writes.
 */
package com.brivovia.base.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;


import com.brivovia.base.stubs.NGDIDStubServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    /**
     * Sent as the request body in every post; the stub server derives the ID from the "params"
     * entries.
     */
    private static final String BODY = "{\"params\":{\"imei\":\"42\"}}";
    private final Context context = RuntimeEnvironment.getApplication();
    private NGDIDStubServer server;
    private String url;

    /** What the handler got, with the thread it ran on. */
    private JSONObject json;
    private Integer status;
    private Thread thread;

    /**
     * Records the status and thread for both outcomes, and the JSON only on success; awaitStatus
     * waits for the status to be set.
     */
    private final JsonResponseHandler handler = new JsonResponseHandler() {
        @Override
        protected void onSuccess(JSONObject jsonObject, int statusCode, String responseBody) {
            json = jsonObject;
            status = statusCode;
            thread = Thread.currentThread();
        }

        @Override
        protected void onFailure(JSONObject jsonObject, int statusCode, String responseBody, Throwable error) {
            status = statusCode;
            thread = Thread.currentThread();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub bind any free port, so tests do not clash over a fixed one.
        server = new NGDIDStubServer(0);
        url = server.baseUrl() + "/base/ngdid/generate";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits at most about ten seconds (1000 rounds of 10 ms), idling the main looper each round so
     * posted callbacks can run.
     */
    private void awaitStatus() throws InterruptedException {
        for (int i = 0; i < 1000 && null == status; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postDeliversParsedJsonOnHandlersLooper() throws Exception {
        RequestHandle handle = new AsyncHttpClient().post(context, url, BODY, handler);
        awaitStatus();
        assertEquals(200, (int) status);
        // A UUID string is 36 characters, including the four hyphens.
        assertEquals(36, json.getJSONObject("data").getString("ngdid").length());
        // Proves the handler ran on the main looper's thread and not on the worker thread.
        assertEquals(Looper.getMainLooper().getThread(), thread);
        // the worker marks the request finished just after it sends the reply on
        for (int i = 0; i < 100 && !handle.isDone(); i++) {
            Thread.sleep(10);
        }
        assertTrue(handle.isDone());
    }

    @Test
    public void cancelGivesErrCancel() throws Exception {
        // a server that takes the connection and never answers, so the request is still running
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            RequestHandle handle = new AsyncHttpClient().post(context,
                    "http://127.0.0.1:" + silent.getLocalPort() + "/", BODY, handler);
            // Cancelled right after post, while the request is still waiting on the silent socket.
            handle.cancel();
            awaitStatus();
            assertEquals(HttpConts.ERR_CANCEL, (int) status);
            assertTrue(handle.isCancelled() && handle.isDone());
        }
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        // an HTTP error reply keeps the server's code, and the POST is sent once
        AtomicInteger posts = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            posts.incrementAndGet();
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        new AsyncHttpClient().post(context, "http://127.0.0.1:" + failing.getAddress().getPort() + "/", BODY, handler);
        awaitStatus();
        failing.stop(0);
        assertEquals(500, (int) status);
        // A count of one shows the failed POST was not retried.
        assertEquals(1, posts.get());

        // no network
        status = null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes NetworkUtil.checkNetWork return false, so the post
        // fails with ERR_NO_NEWORK.
        shadowOf(manager).setActiveNetworkInfo(null);
        new AsyncHttpClient().post(context, url, BODY, handler);
        awaitStatus();
        assertEquals(HttpConts.ERR_NO_NEWORK, (int) status);
    }

    @Test
    public void httpRequestPostsBodyAndLogsReply() throws Exception {
        // HttpRequest is run as a thread: started, then joined for up to ten seconds.
        HttpRequest request = new HttpRequest(context, url, BODY);
        request.start();
        request.join(10000);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpRequest")) {
            // Scans every log line for the tag, since the reply line may not be the only one
            // logged.
            logged |= item.msg.startsWith("return value:{\"data\":{\"ngdid\":");
        }
        assertTrue(logged);
    }
}
