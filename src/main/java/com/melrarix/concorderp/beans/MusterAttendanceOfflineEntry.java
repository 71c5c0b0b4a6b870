package com.melrarix.concorderp.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table for muster punches kept on the device. punch_app_id and attendance_id stay null
 * until the punch text has been accepted by the server.
 */
@Entity
public class MusterAttendanceOfflineEntry {

    String date_time;
    String image_path;
    String user_id;
    String address;
    String longitude;
    String latitude;
    String deviceid;
    String main_url;
    String muster_employee_id;
    String attendance_id;
    String punch_app_id;

    @PrimaryKey(autoGenerate = true)
    private int slNo;

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public String getMuster_employee_id() {
        return muster_employee_id;
    }

    public void setMuster_employee_id(String muster_employee_id) {
        this.muster_employee_id = muster_employee_id;
    }

    public String getAttendance_id() {
        return attendance_id;
    }

    public void setAttendance_id(String attendance_id) {
        this.attendance_id = attendance_id;
    }

    public String getPunch_app_id() {
        return punch_app_id;
    }

    public void setPunch_app_id(String punch_app_id) {
        this.punch_app_id = punch_app_id;
    }
}
