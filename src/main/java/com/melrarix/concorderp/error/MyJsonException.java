/*
 * JSONException subclass whose constructor also prints a fixed line to standard output.
 */
package com.melrarix.concorderp.error;

import org.json.JSONException;

public class MyJsonException extends JSONException {

    public MyJsonException(String message) {
        super(message);
        System.out.println("Exception called");
    }

}
