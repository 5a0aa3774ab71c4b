/*
 * Stand-in for the Honeywell AIDC SDK's BarcodeReader, with only the members this app calls. The
 * device has one scanner: the reader claimed last receives the trigger until it is released.
 * trigger(data) plays the part of a trigger pull that decodes data, and failTrigger() of one that
 * reads nothing; both reach the listeners registered on the claimed reader.
 */
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    private static BarcodeReader claimed;

    private final List<BarcodeListener> listeners = new ArrayList<>();

    BarcodeReader() {
    }

    public void claim() {
        synchronized (BarcodeReader.class) {
            claimed = this;
        }
    }

    public void release() {
        synchronized (BarcodeReader.class) {
            if (claimed == this) claimed = null;
        }
    }

    /**
     * Accepts the decoder settings; the stand-in decodes nothing itself, so none of them apply.
     */
    public void setProperties(Map<String, Object> properties) {
    }

    public synchronized void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeBarcodeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }

    /**
     * A trigger pull that decodes data; returns false when no reader is claimed.
     */
    public static boolean trigger(String data) {
        BarcodeReader reader = current();
        if (reader == null) return false;
        for (BarcodeListener listener : reader.listenersNow()) {
            listener.onBarcodeEvent(new BarcodeReadEvent(data));
        }
        return true;
    }

    /**
     * A trigger pull that decodes nothing; returns false when no reader is claimed.
     */
    public static boolean failTrigger() {
        BarcodeReader reader = current();
        if (reader == null) return false;
        for (BarcodeListener listener : reader.listenersNow()) {
            listener.onFailureEvent(new BarcodeFailureEvent());
        }
        return true;
    }

    private static synchronized BarcodeReader current() {
        return claimed;
    }

    private synchronized List<BarcodeListener> listenersNow() {
        return new ArrayList<>(listeners);
    }
}
