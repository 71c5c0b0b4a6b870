package com.melrarix.concorderp.location;

import android.content.Context;
import android.content.Intent;

import com.melrarix.concorderp.services.LocationUpdatesService;

/**
 * Builds the intent that starts and stops the location service, so every screen addresses the
 * same service.
 */
public class LocationInstance {

    public static Intent getServiceIntent(Context context) {
        return new Intent(context, LocationUpdatesService.class);
    }
}
