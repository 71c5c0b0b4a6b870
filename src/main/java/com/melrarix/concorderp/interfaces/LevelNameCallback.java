package com.melrarix.concorderp.interfaces;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Hands back the approver names of one approval level once they have been loaded.
 */
public interface LevelNameCallback {
    void sendLevelName(ArrayList<JSONObject> levelNames);
}
