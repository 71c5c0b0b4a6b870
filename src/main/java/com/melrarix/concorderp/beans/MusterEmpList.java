package com.melrarix.concorderp.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table caching the muster employees of the chosen category, so the muster attendance picker
 * can be shown offline.
 */
@Entity
public class MusterEmpList {

    public String muster_employee_name;
    public String muster_employee_id;

    @PrimaryKey(autoGenerate = true)
    public int slNo;

    public String getmuster_employee_name() {
        return muster_employee_name;
    }

    public void setmuster_employee_name(String muster_employee_name) {
        this.muster_employee_name = muster_employee_name;
    }

    public void setmuster_employee_id(String muster_employee_id) {
        this.muster_employee_id = muster_employee_id;
    }
}
