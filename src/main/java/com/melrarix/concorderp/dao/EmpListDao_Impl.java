/*
 * Implements EmpListDao over a RoomDatabase, reading and writing the EmpList fields directly
 * rather than through accessors. The constructor builds an insertion adapter and a reusable
 * whole-table delete statement. Each write runs in its own transaction that commits only when
 * marked successful, and getEmpList maps each row to a new EmpList.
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

import com.melrarix.concorderp.beans.EmpList;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EmpListDao_Impl implements EmpListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EmpList> __insertionAdapterOfEmpList;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLogs;

  public EmpListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmpList = new EntityInsertionAdapter<EmpList>(__db) {
      @Override
      public String createQuery() {
        // nullif stores a slNo of 0 as NULL, and any other slNo is stored as given. OR ABORT
        // throws on a constraint conflict.
        return "INSERT OR ABORT INTO `EmpList`(`employee_name`,`employee_id`,`slNo`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmpList value) {
        // A null name or id binds as SQL NULL. The columns employee_name, employee_id and slNo
        // must match positions 1 to 3.
        if (value.employee_name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.employee_name);
        }
        if (value.employee_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.employee_id);
        }
        stmt.bindLong(3, value.slNo);
      }
    };
    this.__preparedStmtOfDeleteLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM EmpList";
        return _query;
      }
    };
  }

  @Override
  public void insertSingleItem(EmpList empList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEmpList.insert(empList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLogs() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogs.acquire();
    __db.beginTransaction();
    try {
      // Removes every EmpList row, and an already empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLogs.release(_stmt);
    }
  }

  @Override
  public List<EmpList> getEmpList() {
    // employee_name sorts ascending by default, with NULL names first because SQLite orders NULL
    // lowest.
    final String _sql = "SELECT * FROM EmpList  ORDER BY employee_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // A missing column throws before any row is mapped.
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_name");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // An empty table yields an empty list.
      final List<EmpList> _result = new ArrayList<EmpList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EmpList _item;
        _item = new EmpList();
        final String _tmpEmployee_name;
        _tmpEmployee_name = _cursor.getString(_cursorIndexOfEmployeeName);
        _item.employee_name = _tmpEmployee_name;
        final String _tmpEmployee_id;
        _tmpEmployee_id = _cursor.getString(_cursorIndexOfEmployeeId);
        _item.employee_id = _tmpEmployee_id;
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.slNo = _tmpSlNo;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every path, so the cursor is closed and the pooled query can be reused.
      _cursor.close();
      _statement.release();
    }
  }
}
