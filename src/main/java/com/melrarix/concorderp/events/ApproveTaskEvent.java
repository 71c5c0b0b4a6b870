/*
 * Holds one JSONObject reference given at construction; the getter, setter and package-private
 * field all share that same reference.
 */
package com.melrarix.concorderp.events;

import org.json.JSONObject;

public class ApproveTaskEvent {



    public ApproveTaskEvent(JSONObject jsonObject) {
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
