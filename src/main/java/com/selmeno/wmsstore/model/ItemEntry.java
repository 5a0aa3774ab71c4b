/*
 * Represents one item line in an issuance, used both in IssuanceRequest bodies and when Gson
 * builds objects from JSON. Gson needs the no-argument constructor, which leaves every field null
 * or 0.
 */
package com.selmeno.wmsstore.model;

import com.google.gson.annotations.SerializedName;

public class ItemEntry {
    @SerializedName("item_code")
    public String itemCode;

    /**
     * The Java field is named remarks, but its JSON key is "reference".
     */
    @SerializedName("reference")
    public String remarks;

    /**
     * This key is camelCase, unlike the snake_case "item_code".
     */
    @SerializedName("itemName")
    public String itemName;

    /**
     * The quantity is an int, so a JSON value with a fraction or an out-of-range number fails to
     * parse.
     */
    @SerializedName("quantity")
    public int quantity;


    // Constructor
    public ItemEntry(String itemCode, int quantity, String remarks, String itemName) {
        this.itemCode = itemCode;
        this.quantity = quantity;
        this.remarks = remarks;
        this.itemName = itemName;

    }

    // Default constructor (for Gson deserialization)
    public ItemEntry() {}


}
