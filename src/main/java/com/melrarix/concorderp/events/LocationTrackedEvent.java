package com.melrarix.concorderp.events;

/**
 * One location fix as text: latitude and longitude in decimal degrees and the address found for
 * them, which is empty when none was found.
 */
public class LocationTrackedEvent {

    public LocationTrackedEvent(String address, String latitude, String longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    String address;
    String latitude;
    String longitude;

}
