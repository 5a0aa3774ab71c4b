/*
 * Gson maps item JSON into this class, including a nested model object that carries its own
 * category. Every field is public and has no default value.
 */
package com.selmeno.wmsstore.model;

import com.google.gson.annotations.SerializedName;

public class Item {
    public int id;
    public String name;
    /**
     * The quantity arrives as a string, so callers must parse it before doing arithmetic.
     */
    public String quantity;
    public String uom;
    public String image;

    @SerializedName("san_code")
    public String sanCode;

    @SerializedName("sap_code")
    public String sapCode;

    /**
     * This field is null when the JSON has no "get_model" key, so code reading model or category
     * data should check for null first.
     */
    @SerializedName("get_model")
    public Model getModel;

    public static class Model {
        public int id;
        public String code;
        public String name;

        @SerializedName("category")
        public Category category;
    }

    public static class Category {
        public int id;
        public String name;

        @SerializedName("parent_categories")
        public String parentCategories;
    }
}
