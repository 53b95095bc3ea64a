/*
 * Checks NGDIDManager and NGDIDGenerator end to end under Robolectric against NGDIDStubServer. The
 * generator is a singleton, so each test resets it with uninit before running. A callback records
 * either the ID or "error:" plus the errorType, and awaitResult idles the main looper until it is
 * set. The cases cover init validation, storing and clearing the ID, one request at a time, and a
 * request to a stopped server.
 */
package com.brivovia.base.ngdid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;


import com.brivovia.base.stubs.NGDIDStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NGDIDGeneratorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * getInstance returns the same object across tests, so its state would carry over without the
     * uninit in setUp.
     */
    private final NGDIDGenerator generator = NGDIDGenerator.getInstance();
    private NGDIDStubServer server;

    /** What the callback got: the ID, or "error:" and the errorType. */
    private String result;

    private final NGDIDGenerator.ICallback callback = new NGDIDGenerator.ICallback() {
        @Override
        public void onGenerateFinished(String ngdid) {
            result = ngdid;
        }

        @Override
        public void onGenerateError(int stateCode, int errorType, String description) {
            result = "error:" + errorType;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new NGDIDStubServer(0);
        // Clears init state left by an earlier test, so requestNGDID before init is refused.
        generator.uninit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to about ten seconds, draining the main looper where the callback is delivered.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 1000 && null == result; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void managerInitSavesKeyAndUrl() {
        NGDIDManager.init(context, "key", server.baseUrl());
        SharedPreferences sp = context.getSharedPreferences(NGDIDManager.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        assertEquals("key", sp.getString(NGDIDManager.WSG_KEY, null));
        assertEquals(server.baseUrl(), sp.getString(NGDIDManager.BASE_SERVER_URL_KEY, null));
    }

    @Test
    public void initRefusesMissingValues() {
        assertFalse(generator.init(null, "app", "1.0", server.baseUrl()));
        assertFalse(generator.init(context, "app", "", server.baseUrl()));
        // Both init calls failed, so a request is refused rather than started.
        assertFalse(generator.requestNGDID(callback));
        assertTrue(generator.init(context, "app", "1.0", server.baseUrl()));
        assertEquals(server.baseUrl(), generator.getServerBaseUrl());
    }

    @Test
    public void requestStoresServersIdAndClearAllowsNewRequest() throws Exception {
        assertNull(generator.getNGDID());
        assertTrue(generator.init(context, "app", "1.0", server.baseUrl()));
        assertTrue(generator.requestNGDID(callback));
        awaitResult();
        // Matches the 36-character lowercase UUID form produced by the stub server.
        assertTrue(result, result.matches("[0-9a-f-]{36}"));
        assertEquals(result, generator.getNGDID());

        String first = result;
        // With an ID already stored, requestNGDID returns false and makes no call.
        assertFalse("an ID is stored", generator.requestNGDID(callback));
        generator.clear();
        assertNull(generator.getNGDID());
        result = null;
        assertTrue(generator.requestNGDID(callback));
        awaitResult();
        // The stub derives the ID from the device params, so the same device gets the same ID
        // again.
        assertEquals("same device, same ID", first, result);
    }

    @Test
    public void serverDownEndsInRequestError() throws Exception {
        String url = server.baseUrl();
        // Stopped before the request, so the connection fails and the error path runs.
        server.stop();
        generator.init(context, "app", "1.0", url);
        assertTrue(generator.requestNGDID(callback));
        // The first request is still running, so a second one is refused.
        assertFalse("one request at a time", generator.requestNGDID(callback));
        awaitResult();
        // An errorType of -1 is what a failed request reports here, and no ID is stored.
        assertEquals("error:-1", result);
        assertNull(generator.getNGDID());
        // A fresh server gives tearDown a running server to stop.
        server = new NGDIDStubServer(0);
    }
}
