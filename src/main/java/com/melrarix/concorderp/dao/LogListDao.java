/*
 * Declares the Room operations on daily activity log rows: read all with the highest slNo first,
 * insert one, and delete all. LogListDao_Impl runs the SQL.
 */
package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.melrarix.concorderp.beans.OneDayActivityLogItem;

import java.util.List;

@Dao
public interface LogListDao {

    @Query("SELECT * FROM OneDayActivityLogItem  ORDER BY slNo DESC")
    List<OneDayActivityLogItem> getAllDailyLogs();

    @Insert
    void insertSingleItem(OneDayActivityLogItem singleDayItem);

    @Query("DELETE FROM OneDayActivityLogItem")
    void deleteLogs();
}
