/*
 * Pairs a move order number with its per-status counts. There are no SerializedName annotations,
 * so any JSON mapping would use the Java field names as they are.
 */
package com.selmeno.wmsstore.model;

import java.util.List;

public class MoveOrder {

    public String moveOrderNumber;
    public List<TaskStatusCount> taskStatusCounts;

    public MoveOrder(String moveOrderNumber, List<TaskStatusCount> taskStatusCounts) {
        this.moveOrderNumber = moveOrderNumber;
        this.taskStatusCounts = taskStatusCounts;
    }

}
