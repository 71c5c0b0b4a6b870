/*
 * Stores, updates, deletes and reads expense-entry account rows in the ExpenseEntryAcountDetails
 * table through a Room database, implementing ExpenseEntryAccountDetailsDao. The constructor
 * builds four reusable statement helpers over the shared __db: insert, delete and update adapters
 * that bind values straight from an ExpenseEntryAcountDetails object's public fields, and one
 * shared DELETE-all statement. Each write method runs its single statement in a transaction that
 * commits only if the statement returns normally, so a failing write leaves the table unchanged.
 * The two read methods split the table on whether AttachmentID is NULL, so every row comes back
 * from exactly one of them.
 */
package com.melrarix.concorderp.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melrarix.concorderp.beans.ExpenseEntryAcountDetails;

import java.util.ArrayList;
import java.util.List;

public final class ExpenseEntryAccountDetailsDao_Impl implements ExpenseEntryAccountDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfExpenseEntryAcountDetails;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfExpenseEntryAcountDetails;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfExpenseEntryAcountDetails;

  /**
   * Compiled once and reused by deleteLogs through acquire and release, rather than rebuilt on
   * every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteLogs;

  public ExpenseEntryAccountDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExpenseEntryAcountDetails = new EntityInsertionAdapter<ExpenseEntryAcountDetails>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw and stop the insert. nullif(?, 0) turns a slNo
        // of 0 into NULL, so an entry whose slNo was never set is not written with the value 0,
        // and no row inserted here ever holds slNo 0.
        return "INSERT OR ABORT INTO `ExpenseEntryAcountDetails`(`seid`,`account_id`,`expenseAmount`,`site_id`,`filePath`,`Remarks`,`AttachmentID`,`slNo`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExpenseEntryAcountDetails value) {
        if (value.seid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.seid);
        }
        if (value.account_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.account_id);
        }
        if (value.expenseAmount == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.expenseAmount);
        }
        if (value.site_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.site_id);
        }
        if (value.filePath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.filePath);
        }
        if (value.Remarks == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Remarks);
        }
        if (value.AttachmentID == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.AttachmentID);
        }
        // slNo is bound with no null check; a value of 0 here is what the nullif in the query
        // replaces.
        stmt.bindLong(8, value.slNo);
      }
    };
    this.__deletionAdapterOfExpenseEntryAcountDetails = new EntityDeletionOrUpdateAdapter<ExpenseEntryAcountDetails>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by slNo alone; no other field of the passed object affects which row is
        // removed.
        return "DELETE FROM `ExpenseEntryAcountDetails` WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExpenseEntryAcountDetails value) {
        stmt.bindLong(1, value.slNo);
      }
    };
    this.__updateAdapterOfExpenseEntryAcountDetails = new EntityDeletionOrUpdateAdapter<ExpenseEntryAcountDetails>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose slNo matches. Because slNo is set to the same
        // value it is matched on, the key never changes. Example: an object with slNo 7 overwrites
        // the row with slNo 7, and changes nothing if no such row exists.
        return "UPDATE OR ABORT `ExpenseEntryAcountDetails` SET `seid` = ?,`account_id` = ?,`expenseAmount` = ?,`site_id` = ?,`filePath` = ?,`Remarks` = ?,`AttachmentID` = ?,`slNo` = ? WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExpenseEntryAcountDetails value) {
        if (value.seid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.seid);
        }
        if (value.account_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.account_id);
        }
        if (value.expenseAmount == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.expenseAmount);
        }
        if (value.site_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.site_id);
        }
        if (value.filePath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.filePath);
        }
        if (value.Remarks == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Remarks);
        }
        if (value.AttachmentID == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.AttachmentID);
        }
        stmt.bindLong(8, value.slNo);
        // The ninth parameter fills WHERE slNo = ?; it must equal parameter 8 for the key to stay
        // the same.
        stmt.bindLong(9, value.slNo);
      }
    };
    this.__preparedStmtOfDeleteLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ExpenseEntryAcountDetails";
        return _query;
      }
    };
  }

  @Override
  public void insertSingleItem(final ExpenseEntryAcountDetails expenseEntryAcountDetails) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfExpenseEntryAcountDetails.insert(expenseEntryAcountDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final ExpenseEntryAcountDetails expenseEntryAcountDetails) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfExpenseEntryAcountDetails.handle(expenseEntryAcountDetails);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSingleItem(final ExpenseEntryAcountDetails expenseEntryAcountDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfExpenseEntryAcountDetails.handle(expenseEntryAcountDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLogs() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogs.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the shared statement is handed back only once it is
      // no longer in use, even when executeUpdateDelete throws.
      __preparedStmtOfDeleteLogs.release(_stmt);
    }
  }

  @Override
  public List<ExpenseEntryAcountDetails> getAccountDetailsTextData() {
    final String _sql = "SELECT * FROM ExpenseEntryAcountDetails  where  AttachmentID IS NULL";
    // The query has no bind arguments, hence the 0; the pooled query object is returned in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once before the loop; a missing column throws instead of
      // reading the wrong data.
      final int _cursorIndexOfSeid = CursorUtil.getColumnIndexOrThrow(_cursor, "seid");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final int _cursorIndexOfExpenseAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "expenseAmount");
      final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "Remarks");
      final int _cursorIndexOfAttachmentID = CursorUtil.getColumnIndexOrThrow(_cursor, "AttachmentID");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // Sized from the row count so that adding the rows does not need to grow the list.
      final List<ExpenseEntryAcountDetails> _result = new ArrayList<ExpenseEntryAcountDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExpenseEntryAcountDetails _item;
        _item = new ExpenseEntryAcountDetails();
        _item.seid = _cursor.getString(_cursorIndexOfSeid);
        _item.account_id = _cursor.getString(_cursorIndexOfAccountId);
        _item.expenseAmount = _cursor.getString(_cursorIndexOfExpenseAmount);
        _item.site_id = _cursor.getString(_cursorIndexOfSiteId);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.Remarks = _cursor.getString(_cursorIndexOfRemarks);
        _item.AttachmentID = _cursor.getString(_cursorIndexOfAttachmentID);
        // slNo is read back so that the returned objects can be passed to delete or
        // updateSingleItem and match their rows.
        _item.slNo = _cursor.getInt(_cursorIndexOfSlNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement in finally frees both, even if mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ExpenseEntryAcountDetails> getAccountDetailsAttachmentData() {
    final String _sql = "SELECT * FROM ExpenseEntryAcountDetails  where  AttachmentID IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfSeid = CursorUtil.getColumnIndexOrThrow(_cursor, "seid");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final int _cursorIndexOfExpenseAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "expenseAmount");
      final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "Remarks");
      final int _cursorIndexOfAttachmentID = CursorUtil.getColumnIndexOrThrow(_cursor, "AttachmentID");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      final List<ExpenseEntryAcountDetails> _result = new ArrayList<ExpenseEntryAcountDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExpenseEntryAcountDetails _item;
        _item = new ExpenseEntryAcountDetails();
        _item.seid = _cursor.getString(_cursorIndexOfSeid);
        _item.account_id = _cursor.getString(_cursorIndexOfAccountId);
        _item.expenseAmount = _cursor.getString(_cursorIndexOfExpenseAmount);
        _item.site_id = _cursor.getString(_cursorIndexOfSiteId);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.Remarks = _cursor.getString(_cursorIndexOfRemarks);
        _item.AttachmentID = _cursor.getString(_cursorIndexOfAttachmentID);
        _item.slNo = _cursor.getInt(_cursorIndexOfSlNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
