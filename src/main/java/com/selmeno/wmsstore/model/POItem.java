/*
 * Holds the item code, description, line number and lot number for one PO line. This class has no
 * serialization annotations, so its fields are set only through the constructor.
 */
package com.selmeno.wmsstore.model;

public class POItem {
    public String itemCode;
    public String description;
    public String po_line_no;
    public String lot_no;
    public POItem(String itemCode, String description, String po_line_no, String lot_no) {
        this.itemCode = itemCode;
        this.description = description;
        this.po_line_no = po_line_no;
        this.lot_no = lot_no;
    }
}
