/*
 * Room data-access implementation for the MusterEmpList table, built around one RoomDatabase
 * passed in at construction. The constructor prepares an insertion adapter and a shared delete
 * statement once. insertSingleItem and deleteLogs reuse those inside their own transactions.
 * getMusterList runs a fresh query on each call and maps every cursor row into a new
 * MusterEmpList, sorted by employee name.
 */
package com.melrarix.concorderp.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melrarix.concorderp.beans.MusterEmpList;

import java.util.ArrayList;
import java.util.List;

public final class MusterEmpListDao_Impl implements MusterEmpListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MusterEmpList> __insertionAdapterOfMusterEmpList;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLogs;

  public MusterEmpListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the three entity fields to the insert's placeholders in column order. INSERT OR ABORT
    // makes a constraint clash fail the statement and throw rather than replace the existing row.
    this.__insertionAdapterOfMusterEmpList = new EntityInsertionAdapter<MusterEmpList>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `MusterEmpList`(`muster_employee_name`,`muster_employee_id`,`slNo`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusterEmpList value) {
        if (value.muster_employee_name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.muster_employee_name);
        }
        if (value.muster_employee_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.muster_employee_id);
        }
        // slNo goes through nullif in the insert SQL, so 0 is stored as NULL while any other
        // value, say 5, is stored as 5.
        stmt.bindLong(3, value.slNo);
      }
    };
    this.__preparedStmtOfDeleteLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MusterEmpList";
        return _query;
      }
    };
  }

  @Override
  public void insertSingleItem(MusterEmpList item) {
    // Room throws here if this is called inside a suspending transaction, before any row is
    // touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMusterEmpList.insert(item);
      // The transaction is marked successful only after the insert returns, so an exception makes
      // endTransaction roll it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLogs() {
    __db.assertNotSuspendingTransaction();
    // The cached statement is released in finally, so it is handed back for the next call even
    // when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogs.acquire();
    __db.beginTransaction();
    try {
      // There is no WHERE clause, so every row in the table is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLogs.release(_stmt);
    }
  }

  @Override
  public List<MusterEmpList> getMusterList() {
    final String _sql = "SELECT * FROM MusterEmpList  ORDER BY muster_employee_name";
    // Zero arguments are acquired because the SQL has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // These index lookups throw if a column is missing from the result, instead of silently
      // reading the wrong column.
      final int _cursorIndexOfMusterEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_name");
      final int _cursorIndexOfMusterEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // The list is pre-sized to the row count, so an empty table gives an empty list, never null.
      final List<MusterEmpList> _result = new ArrayList<MusterEmpList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MusterEmpList _item;
        _item = new MusterEmpList();
        _item.muster_employee_name = _cursor.getString(_cursorIndexOfMusterEmployeeName);
        _item.muster_employee_id = _cursor.getString(_cursorIndexOfMusterEmployeeId);
        _item.slNo = _cursor.getInt(_cursorIndexOfSlNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
