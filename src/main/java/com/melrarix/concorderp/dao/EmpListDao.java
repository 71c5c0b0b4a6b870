/*
 * Room contract for the EmpList table. It can insert one employee row, delete all rows with
 * deleteLogs, and list rows ordered by employee_name.
 */
package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.melrarix.concorderp.beans.EmpList;

import java.util.List;

@Dao
public interface EmpListDao {
    @Insert
    void insertSingleItem(EmpList empList);

    @Query("DELETE FROM EmpList")
    void deleteLogs();



    @Query("SELECT * FROM EmpList  ORDER BY employee_name")
    List<EmpList> getEmpList();


}
