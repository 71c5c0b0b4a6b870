package com.melrarix.concorderp.activities;

import org.json.JSONObject;

/**
 * Shown after approved material request items are turned into an indent: the indent number
 * ("indent_no"), the location ("location_name") and one line per item from "indent_items" (the
 * sent rows).
 */
public class MrtoIndentSuccessfull extends EntrySuccessfull {

    @Override
    protected String numberText() {
        return String.format("Indent No. %s", getIntent().getStringExtra("indent_no"));
    }

    @Override
    protected String placeText() {
        return String.format("Location: %s", getIntent().getStringExtra("location_name"));
    }

    @Override
    protected String itemsExtra() {
        return "indent_items";
    }

    @Override
    protected String itemLine(JSONObject item) {
        // The quantity is the one sent, sanction_qty_changed. For example {"mat_req_no":"12",
        // "item_name":"Cement","sanction_qty_changed":"8","unit1":"Bag"} shows as
        // "MR 12  Cement  8 Bag".
        return String.format("MR %s  %s  %s %s", item.optString("mat_req_no"), item.optString("item_name"), item.optString("sanction_qty_changed"), item.optString("unit1"));
    }
}
