/*
 * Gson fills this class with one row of per-status totals for a move order. The move order number
 * is package-private, so only code in the same package can read it.
 */
package com.selmeno.wmsstore.model;

import com.google.gson.annotations.SerializedName;

public class TaskStatusCount {


    @SerializedName("move_order_number")
    String moveOrderNumber;

    @SerializedName("task_status")
    public String taskStatus;

    /**
     * The total arrives as a string, so callers must parse it before adding totals together.
     */
    @SerializedName("total_qty")
    public String totalQty;

}
