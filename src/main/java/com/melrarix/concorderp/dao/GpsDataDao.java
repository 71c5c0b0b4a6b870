/*
 * Declares the Room operations on GPS tracking rows: list all, insert one or many, delete one by
 * key, and clear the table. GpsDataDao_Impl supplies the SQL for each.
 */
package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.melrarix.concorderp.beans.GpsTrackingItem;

import java.util.List;

@Dao
public interface GpsDataDao {
        @Query("SELECT * FROM GpsTrackingItem")
        List<GpsTrackingItem> getGpsItems();

        @Insert
        void insertMulstipleItems(List<GpsTrackingItem> gpsData);

        @Insert
        void insertSingleItem(GpsTrackingItem gpsData);

        @Delete
        int delete(GpsTrackingItem gpsData);

        @Query("DELETE FROM GpsTrackingItem")
        void deleteTasks();


}
