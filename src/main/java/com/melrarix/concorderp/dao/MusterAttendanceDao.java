package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.melrarix.concorderp.beans.MusterAttendanceOfflineEntry;

import java.util.List;

/**
 * Room DAO for the offline punch rows in MusterAttendanceOfflineEntry; slNo identifies a row for
 * delete and update.
 */
@Dao
public interface MusterAttendanceDao {

    /* punch in out inserted  into local db */
    @Insert
    void insertSingleItem(MusterAttendanceOfflineEntry entry);

    /* punch in out inserted  into local db */
    @Insert
    void insertMulstipleItems(List<MusterAttendanceOfflineEntry> entries);

    /* deletion of offline row */
    @Delete
    int delete(MusterAttendanceOfflineEntry entry);

    /* update of offline row */
    @Update
    int update(MusterAttendanceOfflineEntry entry);

    /**
     * Removes every row with no filter, including rows that have not been sent yet.
     */
    @Query("DELETE FROM MusterAttendanceOfflineEntry")
    public void deleteTasks();

    /* keeps only the first and last punch of each day */
    @Query("delete  from MusterAttendanceOfflineEntry where datetime(date_time) not in (select min(datetime(date_time))   from MusterAttendanceOfflineEntry  group by date(date_time) ) and datetime(date_time) not in (select max(datetime(date_time))   from MusterAttendanceOfflineEntry  group by date(date_time) )")
    int filterRecords();

    /**
     * Returns every row in no fixed order, the same rows as getInOutAttendaceData.
     */
    @Query("SELECT * FROM MusterAttendanceOfflineEntry")
    List<MusterAttendanceOfflineEntry> getAttendance();



    @Query("select  * from MusterAttendanceOfflineEntry")
    List<MusterAttendanceOfflineEntry> getInOutAttendaceData();

    // punch app id , attendance id
    @Query("select  * from MusterAttendanceOfflineEntry where  punch_app_id IS NOT NULL  AND attendance_id IS NOT NULL ")
    List<MusterAttendanceOfflineEntry> getListForImageData();

    /**
     * Both ids must be null; a row with only one id set matches neither this query nor
     * getListForImageData.
     */
    @Query("select  * from MusterAttendanceOfflineEntry where  punch_app_id IS NULL  AND  attendance_id IS NULL")
    List<MusterAttendanceOfflineEntry> getListForTextData();

}
