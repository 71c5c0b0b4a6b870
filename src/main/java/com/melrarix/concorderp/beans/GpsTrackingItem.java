package com.melrarix.concorderp.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table for location fixes whose post failed; they are sent again later.
 */
@Entity
public class GpsTrackingItem {

    String latitude;
    String longitude;
    String activity;
    String date_time_stamp;
    String user_id;
    String token;
    String client_id;
    String datetime;
    String IMEI;
    String batteryPerc;

    @PrimaryKey(autoGenerate = true)
    private int slNo;

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getDate_time_stamp() {
        return date_time_stamp;
    }

    public void setDate_time_stamp(String date_time_stamp) {
        this.date_time_stamp = date_time_stamp;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getBatteryPerc() {
        return batteryPerc;
    }

    public void setBatteryPerc(String batteryPerc) {
        this.batteryPerc = batteryPerc;
    }
}
