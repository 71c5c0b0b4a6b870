package com.melrarix.concorderp.beans;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table for the day's activity log: what was done and the time it was shown to the user.
 */
@Entity
public class OneDayActivityLogItem {

    String task_name;
    String task_time;

    @PrimaryKey(autoGenerate = true)
    private int slNo;

    public OneDayActivityLogItem(String task_name, String task_time) {
        this.task_name = task_name;
        this.task_time = task_time;
    }

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public String getTask_name() {
        return task_name;
    }

    public String getTask_time() {
        return task_time;
    }
}
