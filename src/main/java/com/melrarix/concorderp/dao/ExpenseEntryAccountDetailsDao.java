/*
 * Room contract for ExpenseEntryAcountDetails rows. It can insert, update or delete one row, clear
 * the table with deleteLogs, and read rows split by whether AttachmentID is set.
 */
package com.melrarix.concorderp.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.melrarix.concorderp.beans.ExpenseEntryAcountDetails;

import java.util.List;

@Dao
public interface ExpenseEntryAccountDetailsDao {
    @Insert
    void insertSingleItem(ExpenseEntryAcountDetails expenseEntryAcountDetails);

    @Delete
    int delete(ExpenseEntryAcountDetails expenseEntryAcountDetails);

    @Query("DELETE FROM ExpenseEntryAcountDetails")
    void deleteLogs();

    @Update
    void updateSingleItem(ExpenseEntryAcountDetails expenseEntryAcountDetails);


    /**
     * Reads rows with no AttachmentID. Together with the next query, every row falls into exactly
     * one of the two lists.
     */
    @Query("SELECT * FROM ExpenseEntryAcountDetails  where  AttachmentID IS NULL")
    List<ExpenseEntryAcountDetails>  getAccountDetailsTextData();


    @Query("SELECT * FROM ExpenseEntryAcountDetails  where  AttachmentID IS NOT NULL")
    List<ExpenseEntryAcountDetails>  getAccountDetailsAttachmentData();


}
