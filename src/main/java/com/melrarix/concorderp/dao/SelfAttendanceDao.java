/*
 * Room DAO for offline self-attendance entries. It inserts, updates and deletes rows, and reads
 * them back either all together or split by whether both server ids are set. It can also trim each
 * day down to its first and last punch.
 */
package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;

import java.util.List;

@Dao
public interface SelfAttendanceDao
{
    /**
     * With Room's default ABORT conflict strategy, inserting an entry whose key already exists
     * throws.
     */
    @Insert
    void insertSingleItem(SelfAttendanceOfflineEntry data);

    @Insert
    void insertMulstipleItems(List<SelfAttendanceOfflineEntry> entries);

    /**
     * Returns the number of rows changed, matched by primary key, so 0 means no stored row
     * matched.
     */
    @Update
    int update(SelfAttendanceOfflineEntry entry);

    @Delete
    int delete(SelfAttendanceOfflineEntry entry);


    /**
     * Selects rows with both ids set. A row with only one of the two ids set is returned by
     * neither this query nor getListForTextData.
     */
    @Query("select  * from SelfAttendanceOfflineEntry where  punch_app_id IS NOT NULL  AND attendance_id IS NOT NULL ")
    List<SelfAttendanceOfflineEntry> getListForImageData();

    /**
     * Runs the same query as getAttendance. Neither has an ORDER BY, so the row order is not
     * fixed.
     */
    @Query("select  * from SelfAttendanceOfflineEntry")
    List<SelfAttendanceOfflineEntry> getAttendanceOfflineData();


    @Query("select  * from SelfAttendanceOfflineEntry where  punch_app_id IS NULL  AND  attendance_id IS NULL")
    List<SelfAttendanceOfflineEntry> getListForTextData();

    @Query("SELECT * FROM SelfAttendanceOfflineEntry")
    List<SelfAttendanceOfflineEntry> getAttendance();


    /**
     * Empties the whole table with no filter.
     */
    @Query("DELETE FROM SelfAttendanceOfflineEntry")
    void deleteTasks();


    // keeps only the earliest and latest entry of each day
    @Query("delete  from SelfAttendanceOfflineEntry where datetime(date_time) not in (select min(datetime(date_time)) " +
            "  from SelfAttendanceOfflineEntry " +
            " group by date(date_time) ) and datetime(date_time) not in (select max(datetime(date_time)) " +
            "  from SelfAttendanceOfflineEntry " +
            " group by date(date_time) )")
    int filterRecords();

}
