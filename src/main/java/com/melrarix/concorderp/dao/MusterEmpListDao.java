/*
 * Room data access for MusterEmpList rows: inserting one row, wiping the whole table, and reading
 * all rows sorted by muster_employee_name.
 */
package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.melrarix.concorderp.beans.MusterEmpList;

import java.util.List;

@Dao
public interface MusterEmpListDao {

    @Insert
    void insertSingleItem(MusterEmpList entry);

    @Query("DELETE FROM MusterEmpList")
    public void deleteLogs();

    @Query("SELECT * FROM MusterEmpList  ORDER BY muster_employee_name")
    public List<MusterEmpList> getMusterList();
}
