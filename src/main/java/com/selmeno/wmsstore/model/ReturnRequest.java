/*
 * Holds the JSON body for a return. Gson serializes the private fields under their literal
 * snake_case names, so renaming a field changes the JSON key sent. The constructor must receive
 * every value, because the class has no setters or getters.
 */
package com.selmeno.wmsstore.model;

public class ReturnRequest {
    private String organization;
    private int company_id;
    private String move_order_number;
    private String item_code;
    private String san_code;
    private String description;

    /**
     * The quantity is split into pieces, boxes and pallets as separate integers, and nothing here
     * checks that they are non-negative or consistent with each other.
     */
    private int    pcs;
    private int    box;
    private int    pallet;

    /**
     * The option type and the reasons are free text that goes to the server exactly as given.
     */
    private String option_type;
    private String reasons;

    /**
     * The returnee is identified both by an id and by a name, and both are sent.
     */
    private int    returnee_id;



    private String returnee_name;




    public ReturnRequest(String organization, int company_id, String move_order_number,
                         String item_code, String san_code, String description,
                         int pcs, int box, int pallet,
                         String option_type, String reasons,
                         int returnee_id, String returnee_name) {
        this.organization     = organization;
        this.company_id       = company_id;
        this.move_order_number= move_order_number;
        this.item_code        = item_code;
        this.san_code         = san_code;
        this.description      = description;
        this.pcs              = pcs;
        this.box              = box;
        this.pallet           = pallet;

        this.option_type      = option_type;
        this.reasons          = reasons;
        this.returnee_id      = returnee_id;
        this.returnee_name    = returnee_name;
    }
}
