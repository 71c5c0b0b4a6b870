package com.melrarix.concorderp.activities;

import org.json.JSONObject;

/**
 * Shown after a purchase order is created from indents: the order number ("vno"), the vendor
 * ("vendor") and one line per ordered item from "items" (the sent item rows).
 */
public class IndentToPoEntrySuccessfull extends EntrySuccessfull {

    @Override
    protected String numberText() {
        return String.format("PO No. %s", getIntent().getStringExtra("vno"));
    }

    @Override
    protected String placeText() {
        return String.format("Vendor: %s", getIntent().getStringExtra("vendor"));
    }

    @Override
    protected String itemsExtra() {
        return "items";
    }

    @Override
    protected String itemLine(JSONObject item) {
        // For example {"item_name":"Cement","rec_qty":"10","rec_qty_unit_name":"Bag",
        // "unit_rate":"350","total_after_discount":"3500"} shows as "Cement  10 Bag x 350 = 3500".
        return String.format("%s  %s %s x %s = %s", item.optString("item_name"), item.optString("rec_qty"), item.optString("rec_qty_unit_name"),
                item.optString("unit_rate"), item.optString("total_after_discount"));
    }
}
