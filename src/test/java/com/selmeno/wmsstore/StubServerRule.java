package com.selmeno.wmsstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selmeno.wmsstore.model.SessionManager;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import wmsstub.WmsStubServer;

/**
 * Starts the stub WMS server on a free loopback port for each test and points the app at it, as
 * SettingsActivity would. Retrofit answers reach the main looper, which waitUntil idles.
 */
public class StubServerRule extends ExternalResource {

    WmsStubServer server;

    @Override
    protected void before() throws Throwable {
        server = WmsStubServer.start(0);
        context().getSharedPreferences("WMS_PREFS", Context.MODE_PRIVATE)
                .edit().putString("SERVER_URL", server.url()).commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, as the server's answers arrive. */
    static void waitUntil(BooleanSupplier condition) {
        if (!idleUntil(condition)) fail("timed out waiting for the server's answer");
    }

    /** Idles the main looper until actual gives expected, then asserts that it does. */
    static <T> void awaitEquals(T expected, Supplier<T> actual) {
        idleUntil(() -> expected.equals(actual.get()));
        assertEquals(expected, actual.get());
    }

    private static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Saves the session of the seeded user store1 of company 1, as LoginActivity does. */
    static void logInStore1() {
        new SessionManager(context()).saveUser(1, "Maria", "Santos", "store1", "token", 1, "{\"returns\":1}");
    }
}
