package com.melrarix.concorderp.interfaces;

import org.json.JSONObject;

/**
 * Click on a row built from a JSON object; the row's object is passed back.
 */
public interface LedgerClickHandler {
    void onClickPerformed(JSONObject jsonObject);
}
