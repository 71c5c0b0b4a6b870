/*
 * Stores one attendance punch as a row in a local Room table: time, image path and generated image
 * name, user and employee ids, address and coordinates as text, device id, two URLs, and
 * attendance and punch ids. Room maps each field to a column and assigns slNo on insert.
 * server_image_sent, back_blaze_setting and retry_count start at 0 or "0" for every new object, so
 * a freshly built entry starts with those values unless a caller changes them.
 */
package com.melrarix.concorderp.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class SelfAttendanceOfflineEntry {

    String date_time;
    String image_path;
    String user_id;
    String address;
    /**
     * longitude and latitude are text columns stored exactly as given, so their precision depends
     * on how the caller formats them.
     */
    String longitude;
    String latitude;
    String deviceid;
    String main_url;
    String employee_id;
    String muster_employee_id;
    String generated_image_name;
    String api_url;
    String attendance_id;
    String punch_app_id;

    /**
     * These defaults apply only to objects created in Java. A row loaded from the table takes
     * whatever value was last stored for it.
     */
    int server_image_sent=0;
    String back_blaze_setting="0";

    /**
     * retry_count is a plain int, and nothing here caps it or increments it.
     */
    int retry_count=0;

    public String getGenerated_image_name() {
        return generated_image_name;
    }

    public void setGenerated_image_name(String generated_image_name) {
        this.generated_image_name = generated_image_name;
    }

    public int getServer_image_sent() {
        return server_image_sent;
    }

    public void setServer_image_sent(int server_image_sent) {
        this.server_image_sent = server_image_sent;
    }

    public String getBack_blaze_setting() {
        return back_blaze_setting;
    }

    public void setBack_blaze_setting(String back_blaze_setting) {
        this.back_blaze_setting = back_blaze_setting;
    }

    public int getRetry_count() {
        return retry_count;
    }

    public void setRetry_count(int retry_count) {
        this.retry_count = retry_count;
    }

    public String getMuster_employee_id() {
        return muster_employee_id;
    }

    public void setMuster_employee_id(String muster_employee_id) {
        this.muster_employee_id = muster_employee_id;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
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

    /**
     * With autoGenerate on an int key, Room treats an slNo of 0 as unset and lets SQLite assign
     * the next id on insert. Setting a non-zero slNo inserts with that id, which can collide with
     * an existing row.
     */
    @PrimaryKey(autoGenerate = true)
    private int slNo;
    /**
     * slNo is private, so Room reads and writes it through getSlNo and setSlNo. Removing either
     * accessor would leave Room unable to map the column.
     */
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
}
