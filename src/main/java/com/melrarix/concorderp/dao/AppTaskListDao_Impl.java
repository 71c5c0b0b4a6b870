/*
 * Implements AppTaskListDao on a RoomDatabase, and each write runs in its own transaction. That
 * transaction commits only once setTransactionSuccessful has been called. The constructor prepares
 * one adapter or shared statement per write, and the DAO methods reuse them. The insert adapter
 * binds every column, while delete and update find the row by slNo alone. getTasks maps each
 * cursor row back into a new AppTaskList through its setters.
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

import com.melrarix.concorderp.beans.AppTaskList;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppTaskListDao_Impl implements AppTaskListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppTaskList> __insertionAdapterOfAppTaskList;

  private final EntityDeletionOrUpdateAdapter<AppTaskList> __deletionAdapterOfAppTaskList;

  private final EntityDeletionOrUpdateAdapter<AppTaskList> __updateAdapterOfAppTaskList;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTasks;

  public AppTaskListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppTaskList = new EntityInsertionAdapter<AppTaskList>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a slNo of 0 into NULL, so 0 is stored as NULL while slNo 5 is stored as 5.
        // OR ABORT makes a constraint conflict throw.
        return "INSERT OR ABORT INTO `AppTaskList`(`task_name`,`icon`,`priority`,`slNo`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppTaskList value) {
        // Null strings must go through bindNull, and the placeholder numbers must follow the
        // column order in createQuery.
        if (value.getTask_name() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTask_name());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIcon());
        }
        stmt.bindLong(3, value.getPriority());
        stmt.bindLong(4, value.getSlNo());
      }
    };
    this.__deletionAdapterOfAppTaskList = new EntityDeletionOrUpdateAdapter<AppTaskList>(__db) {
      @Override
      public String createQuery() {
        // Matches on slNo only, so the other fields of the passed task play no part in the delete.
        return "DELETE FROM `AppTaskList` WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppTaskList value) {
        stmt.bindLong(1, value.getSlNo());
      }
    };
    this.__updateAdapterOfAppTaskList = new EntityDeletionOrUpdateAdapter<AppTaskList>(__db) {
      @Override
      public String createQuery() {
        // slNo is bound to both SET and WHERE, so the key never changes. A task whose slNo matches
        // no row updates nothing.
        return "UPDATE OR ABORT `AppTaskList` SET `task_name` = ?,`icon` = ?,`priority` = ?,`slNo` = ? WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppTaskList value) {
        if (value.getTask_name() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTask_name());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIcon());
        }
        stmt.bindLong(3, value.getPriority());
        stmt.bindLong(4, value.getSlNo());
        stmt.bindLong(5, value.getSlNo());
      }
    };
    this.__preparedStmtOfDeleteTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppTaskList";
        return _query;
      }
    };
  }

  @Override
  public void insertMulstipleItems(List<AppTaskList> list) {
    // Refuses to run inside a suspending Room transaction before starting a blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction. If any insert aborts, endTransaction runs without
      // the success mark and none of the list is kept.
      __insertionAdapterOfAppTaskList.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(AppTaskList task) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows matched this slNo, for example 0 when none did, and delete
      // returns that count.
      _total +=__deletionAdapterOfAppTaskList.handle(task);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(AppTaskList task) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows the update touched, which is 0 when no stored row has this
      // slNo.
      _total +=__updateAdapterOfAppTaskList.handle(task);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTasks() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the try and released after endTransaction in finally. This
    // returns it for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTasks.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTasks.release(_stmt);
    }
  }

  @Override
  public List<AppTaskList> getTasks() {
    final String _sql = "SELECT * FROM AppTaskList ORDER BY task_name ASC";
    // The query takes zero bind arguments, and the pooled object goes back through release in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up once by name, so a missing column throws here instead of
      // filling the wrong fields.
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // Capacity comes from the row count, and an empty table yields an empty list, not null.
      final List<AppTaskList> _result = new ArrayList<AppTaskList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppTaskList _item;
        _item = new AppTaskList();
        final String _tmpTask_name;
        // Stored NULL text comes back as null in the field.
        _tmpTask_name = _cursor.getString(_cursorIndexOfTaskName);
        _item.setTask_name(_tmpTask_name);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the statement returns to its pool, on both the normal and the
      // throwing path.
      _cursor.close();
      _statement.release();
    }
  }
}
