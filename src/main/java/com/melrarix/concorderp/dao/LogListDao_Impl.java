/*
 * Keeps a table of OneDayActivityLogItem rows, each holding a task name and a task time, through
 * Room, implementing LogListDao. The constructor prepares an insert adapter and a shared
 * delete-all statement. insertSingleItem and deleteLogs each run in a transaction that commits
 * only if the statement returns normally. getAllDailyLogs rebuilds items through the two-argument
 * constructor, highest slNo first.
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

import com.melrarix.concorderp.beans.OneDayActivityLogItem;

import java.util.ArrayList;
import java.util.List;

public final class LogListDao_Impl implements LogListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfOneDayActivityLogItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLogs;

  public LogListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOneDayActivityLogItem = new EntityInsertionAdapter<OneDayActivityLogItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an unset slNo of 0 as NULL instead of 0. OR ABORT makes a constraint
        // failure throw, and the insert is rolled back.
        return "INSERT OR ABORT INTO `OneDayActivityLogItem`(`task_name`,`task_time`,`slNo`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OneDayActivityLogItem value) {
        if (value.getTask_name() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTask_name());
        }
        if (value.getTask_time() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTask_time());
        }
        stmt.bindLong(3, value.getSlNo());
      }
    };
    this.__preparedStmtOfDeleteLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OneDayActivityLogItem";
        return _query;
      }
    };
  }

  @Override
  public void insertSingleItem(final OneDayActivityLogItem singleDayItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOneDayActivityLogItem.insert(singleDayItem);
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
      // Handed back for reuse only after the transaction has ended, even if the delete threw.
      __preparedStmtOfDeleteLogs.release(_stmt);
    }
  }

  @Override
  public List<OneDayActivityLogItem> getAllDailyLogs() {
    // Sorts by descending slNo: rows with slNo 1, 2 and 3 come back as 3, 2, 1.
    final String _sql = "SELECT * FROM OneDayActivityLogItem  ORDER BY slNo DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfTaskTime = CursorUtil.getColumnIndexOrThrow(_cursor, "task_time");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      final List<OneDayActivityLogItem> _result = new ArrayList<OneDayActivityLogItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OneDayActivityLogItem _item;
        final String _tmpTask_name;
        _tmpTask_name = _cursor.getString(_cursorIndexOfTaskName);
        final String _tmpTask_time;
        _tmpTask_time = _cursor.getString(_cursorIndexOfTaskTime);
        // The name and time go through the constructor; slNo is set afterwards because the
        // constructor takes only those two values.
        _item = new OneDayActivityLogItem(_tmpTask_name,_tmpTask_time);
        _item.setSlNo(_cursor.getInt(_cursorIndexOfSlNo));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing in finally frees the cursor and the pooled query, even if building
      // an item throws.
      _cursor.close();
      _statement.release();
    }
  }
}
