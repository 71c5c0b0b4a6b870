package com.melrarix.concorderp.interfaces;

/**
 * Row click of a list adapter. The item is whatever the adapter holds for the row: a JSONObject,
 * a String, a list or a bean.
 */
public interface RvItemClicked {
    void itemClicked(Object item);
}
