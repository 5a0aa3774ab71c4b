/*
 * Holds the JSON body for creating an issuance: a move order reference, its item lines and the
 * requesting user id. The fields have no getters and are read only by Gson when the object is
 * serialized.
 */
package com.selmeno.wmsstore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IssuanceRequest {

    private String mo;
    private List<ItemEntry> items;

    /**
     * This key is snake_case, while "mo" and "items" go out under their Java field names.
     */
    @SerializedName("user_id")
    private int userId;

    public IssuanceRequest(String mo, List<ItemEntry> items, int userId) {
        this.mo = mo;
        this.items = items;
        this.userId = userId;
    }
}
