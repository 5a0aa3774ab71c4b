/*
 * Stand-in for the Honeywell AIDC SDK's AidcManager (the handheld's scanner service), with only
 * the members this app calls. create hands a manager to the callback at once; the manager makes
 * readers, which BarcodeReader.trigger can make deliver a code as the scan trigger would.
 */
package com.honeywell.aidc;

import android.content.Context;

public final class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager manager);
    }

    private boolean closed;

    private AidcManager() {
    }

    public static void create(Context context, CreatedCallback callback) {
        callback.onCreated(new AidcManager());
    }

    /**
     * Returns null once the manager is closed, as no scanner service is bound then.
     */
    public BarcodeReader createBarcodeReader() {
        return closed ? null : new BarcodeReader();
    }

    public void close() {
        closed = true;
    }
}
