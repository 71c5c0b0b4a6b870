package com.melrarix.concorderp.enums;

import java.util.ArrayList;

import org.json.JSONObject;

public enum ListHolder {

    /**
     * This single enum constant holds one list reference shared across the process.
     */
    INSTANCE;
    private ArrayList<JSONObject> arrayList = null;

    /// check whether arraylist has object or not
    public static boolean hasData() {
        // An empty list still counts as data, and only null counts as none.
        return INSTANCE.arrayList !=null;
    }

    // set the held arraylist

    public static void setData(final ArrayList<JSONObject> arrayList) {
        INSTANCE.arrayList = null;
        INSTANCE.arrayList = arrayList;
    }

    /**
     * The stored reference itself is returned, so changes by callers are seen by everyone.
     */
    public static ArrayList<JSONObject> getData() {
        return INSTANCE.arrayList;
    }

}
