package com.melrarix.concorderp.activities;

import org.json.JSONObject;

/**
 * Shown after items of a material request are approved or rejected: the request number
 * ("mr_no"), the site ("site_name") and one line per decided item from "mr_items" (the sent rows,
 * each with its "status").
 */
public class MRApprovalSuccessfull extends EntrySuccessfull {

    @Override
    protected String numberText() {
        return String.format("Material Request No. %s", getIntent().getStringExtra("mr_no"));
    }

    @Override
    protected String placeText() {
        return String.format("Site Name: %s", getIntent().getStringExtra("site_name"));
    }

    @Override
    protected String itemsExtra() {
        return "mr_items";
    }

    @Override
    protected String itemLine(JSONObject item) {
        // status "1" is an approval, "2" a rejection and "0" left pending. For example
        // {"item_name":"Cement","sanction_qty":"8","short_name":"Bag","status":"1"} shows as
        // "Cement  8 Bag  Approved".
        return String.format("%s  %s %s  %s", item.optString("item_name"), item.optString("sanction_qty"), item.optString("short_name"),
                item.optString("status").equals("1") ? "Approved" : item.optString("status").equals("2") ? "Rejected" : "Pending");
    }
}
