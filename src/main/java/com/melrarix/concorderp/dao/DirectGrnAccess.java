/*
 * Room data-access contract for DirectGRNOfflineEntry rows. It can add one entry, read all
 * entries, or delete one and return the count removed.
 */
package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.melrarix.concorderp.beans.DirectGRNOfflineEntry;

import java.util.List;

@Dao
public interface DirectGrnAccess {
    @Insert
    void insertDirectGrnOffline(DirectGRNOfflineEntry directGRNOfflineEntry);


    @Query("SELECT * FROM DirectGRNOfflineEntry")
    List<DirectGRNOfflineEntry> getAllOfflineGrnList();

    @Delete
    int delete(DirectGRNOfflineEntry directGRNOfflineEntry);

}
