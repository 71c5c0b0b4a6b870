/*
 * Holds one android.location.Location reference given at construction; the getter and setter share
 * the package-private field, and no copy is made.
 */
package com.melrarix.concorderp.events;

import android.location.Location;

public class LocationChangedEvent {

    public LocationChangedEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    Location location;


}
