/*
 * Holds one JSONObject reference passed at construction; the getter and setter share it, so edits
 * to the returned object change the held one.
 */
package com.melrarix.concorderp.events.grn_entry_events;

import org.json.JSONObject;

public class FirstStepItemClickedEvent {

    public FirstStepItemClickedEvent(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    JSONObject jsonObject;
}
