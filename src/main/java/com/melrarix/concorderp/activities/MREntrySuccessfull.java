package com.melrarix.concorderp.activities;

import org.json.JSONObject;

/**
 * Shown after a material request is saved: the request number ("mr_no"), the site ("site_name")
 * and one line per requested item from "mr_items" (the saved item rows).
 */
public class MREntrySuccessfull extends EntrySuccessfull {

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
        // For example {"item_name":"Cement","mat_req_qty":"10","munit_name":"Bag"} shows as
        // "Cement  10 Bag".
        return String.format("%s  %s %s", item.optString("item_name"), item.optString("mat_req_qty"), item.optString("munit_name"));
    }
}
