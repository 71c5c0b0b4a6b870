package com.melrarix.concorderp.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table caching the employee picker of the supervisor attendance screen, so it can be shown
 * offline. The setmuster and getmuster methods carry the same names as in MusterEmpList but read
 * and write the employee_* columns of this table.
 */
@Entity
public class EmpList {

    public String employee_name;
    public String employee_id;

    @PrimaryKey(autoGenerate = true)
    public int slNo;

    public String getmuster_employee_name() {
        return employee_name;
    }

    public void setmuster_employee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setmuster_employee_id(String employee_id) {
        this.employee_id = employee_id;
    }
}
