/*
 * Room data-access contract for the AppTaskList table. It covers a batch insert, a single-row
 * delete and update, wiping the table, and reading all rows.
 */
package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.melrarix.concorderp.beans.AppTaskList;

import java.util.List;

@Dao
public interface AppTaskListDao {
    @Insert
    void insertMulstipleItems(List<AppTaskList> list);

    @Delete
    int delete(AppTaskList task);

    @Update
    int update(AppTaskList task);


    @Query("DELETE FROM AppTaskList")
    void deleteTasks();


    /**
     * SQLite sorts NULL task_name values first in ascending order.
     */
    @Query("SELECT * FROM AppTaskList ORDER BY task_name ASC")
    List<AppTaskList> getTasks();




}
