/*
 * Stand-in for the Honeywell AIDC SDK's BarcodeFailureEvent: a trigger pull that decoded nothing.
 */
package com.honeywell.aidc;

public final class BarcodeFailureEvent {
    BarcodeFailureEvent() {
    }
}
