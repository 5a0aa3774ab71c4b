/*
 * Wraps the get-all-items response, whose "items" array Gson turns into Item objects.
 */
package com.selmeno.wmsstore.model;

import java.util.List;

public class ItemsResponse {
   public List<Item> items;
}
