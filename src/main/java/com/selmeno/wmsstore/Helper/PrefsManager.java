/*
 * Stores a per-item integer quantity in a private preferences file, keyed by the item id with a
 * "qty_" prefix; clearAll wipes every key in that file at once.
 */
package com.selmeno.wmsstore.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private static final String PREF_NAME = "order_prefs";
    private final SharedPreferences prefs;

    public PrefsManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveQty(int itemId, int qty) {
        prefs.edit().putInt("qty_" + itemId, qty).apply();
    }

    public int getQty(int itemId) {
        // An item that was never saved, or was removed by clearAll, reads back as 0.
        return prefs.getInt("qty_" + itemId, 0);
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }
}
