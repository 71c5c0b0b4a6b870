/*
 * Room contract with a single operation: inserting one GRNItems row.
 */
package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Insert;

import com.melrarix.concorderp.beans.GRNItems;

@Dao
public interface DirectGrnItems {


    @Insert
    void insertGrnItems(GRNItems grnItems);
}
