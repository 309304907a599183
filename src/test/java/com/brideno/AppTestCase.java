package com.brideno;

import com.brideno.refactor.navigator.MainActivity;
import com.brideno.server.BackendServer;

import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Starts the local back-end replacement on a free port, points the app's data file at it, and starts
 * MainActivity as the host would.
 */
public abstract class AppTestCase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getPort.
        BackendServer.start(0);
        // Set before the activity starts, so the app takes this back-end from its first request.
        System.setProperty("brideno.server", "http://127.0.0.1:" + BackendServer.getPort() + "/");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work posted during start-up before the test body.
        idle();
    }

    @After
    public void stopApp() {
        // Stops the server after each test; the next test starts it on a new port.
        BackendServer.stop();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles the main looper until the condition holds: the back-end's answers come on other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Fails after 10 seconds. Each round runs the main looper, then sleeps 20 ms so network
        // threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
