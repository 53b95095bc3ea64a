/*
 * Drives the NGDID flow the way an app would, inside a Robolectric test run from a plain main
 * method. main passes its arguments as system properties and runs the test through JUnit. The test
 * initialises NGDIDManager and then NGDIDGenerator with the same server URL, and starts one
 * request. It then pumps the main looper until either callback fires, and prints the ID the
 * generator holds afterwards.
 */
package com.brivovia.base.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivovia.base.ngdid.NGDIDGenerator;
import com.brivovia.base.ngdid.NGDIDManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app's part under Robolectric: NGDIDManager.init, NGDIDGenerator.init, requestNGDID,
 * then getNGDID.
 * Run: mvn -q test-compile exec:exec -Dexample.args="SERVER_BASE_URL [APP_NAME] [APP_VER]"
 */
@RunWith(RobolectricTestRunner.class)
public class NGDIDExample {
    /**
     * Set by whichever callback runs; the wait loop in run polls it, and volatile keeps the write
     * visible to that loop.
     */
    private volatile boolean called;

    public static void main(String[] args) {
        // Robolectric loads this class again in its own class loader, so the arguments go by
        // system properties.
        System.setProperty("example.url", args.length > 0 ? args[0] : "");
        // Each missing argument falls back to a default, so only the server URL has to be given.
        System.setProperty("example.appName", args.length > 1 ? args[1] : "ExampleApp");
        System.setProperty("example.appVer", args.length > 2 ? args[2] : "1.0");
        // Exits with 0 only when JUnit reports the run succeeded, so a failed test gives the shell
        // status 1.
        System.exit(JUnitCore.runClasses(NGDIDExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication().getApplicationContext();
        String url = System.getProperty("example.url");
        // Stores the key and server URL for the SDK; NGDIDGeneratorTest checks that both land in
        // the manager's SharedPreferences.
        NGDIDManager.init(context, "example-wsg-key", url);
        // init returns false when a required value is missing, as with a null context or an empty
        // version.
        if (!NGDIDGenerator.getInstance().init(context, System.getProperty("example.appName"),
                System.getProperty("example.appVer"), url)) {
            System.out.println("init refused: context, app name, version and server URL are all required");
            return;
        }
        // The result is reported through this callback, which is delivered on the main looper.
        NGDIDGenerator.getInstance().requestNGDID(new NGDIDGenerator.ICallback() {
            @Override
            public void onGenerateFinished(String ngdid) {
                System.out.println("onGenerateFinished: " + ngdid);
                called = true;
            }

            @Override
            public void onGenerateError(int stateCode, int errorType, String description) {
                System.out.println("onGenerateError: stateCode=" + stateCode + " errorType=" + errorType
                        + " " + description);
                called = true;
            }
        });
        while (!called) {
            Thread.sleep(10);
            // Runs the tasks queued on the main looper; the callback is posted there, so without
            // this the loop would never see called set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Holds the stored ID after a success; after onGenerateError it is null.
        System.out.println("getNGDID: " + NGDIDGenerator.getInstance().getNGDID());
    }
}
