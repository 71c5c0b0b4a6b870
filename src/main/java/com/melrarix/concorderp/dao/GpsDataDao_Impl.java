/*
 * Writes, deletes and lists GpsTrackingItem rows through a Room database, implementing GpsDataDao.
 * The constructor prepares an insert adapter and a delete-by-key adapter that read the item
 * through its getters, plus a shared statement that empties the table. Each write runs in its own
 * transaction that commits only when the statement returns normally. getGpsItems reads every row
 * back through the setters, including slNo, so the returned items can be passed to delete.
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

import com.melrarix.concorderp.beans.GpsTrackingItem;

import java.util.ArrayList;
import java.util.List;

public final class GpsDataDao_Impl implements GpsDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGpsTrackingItem;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGpsTrackingItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTasks;

  public GpsDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsTrackingItem = new EntityInsertionAdapter<GpsTrackingItem>(__db) {
      @Override
      public String createQuery() {
        // Lists eleven columns in the order that bind fills them. nullif(?, 0) stores a slNo of 0
        // as NULL, so an item built without a serial number is never stored with 0. OR ABORT turns
        // a constraint failure into an exception.
        return "INSERT OR ABORT INTO `GpsTrackingItem`(`latitude`,`longitude`,`activity`,`date_time_stamp`,`user_id`,`token`,`client_id`,`datetime`,`IMEI`,`batteryPerc`,`slNo`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsTrackingItem value) {
        if (value.getLatitude() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLongitude());
        }
        if (value.getActivity() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActivity());
        }
        if (value.getDate_time_stamp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate_time_stamp());
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUser_id());
        }
        if (value.getToken() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getToken());
        }
        if (value.getClient_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClient_id());
        }
        if (value.getDatetime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDatetime());
        }
        if (value.getIMEI() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIMEI());
        }
        if (value.getBatteryPerc() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBatteryPerc());
        }
        stmt.bindLong(11, value.getSlNo());
      }
    };
    this.__deletionAdapterOfGpsTrackingItem = new EntityDeletionOrUpdateAdapter<GpsTrackingItem>(__db) {
      @Override
      public String createQuery() {
        // Matches on slNo alone. An item whose slNo is still 0 after insertSingleItem deletes
        // nothing, because no inserted row holds 0.
        return "DELETE FROM `GpsTrackingItem` WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsTrackingItem value) {
        stmt.bindLong(1, value.getSlNo());
      }
    };
    // Reused by deleteTasks through acquire and release instead of being compiled on every call.
    this.__preparedStmtOfDeleteTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM GpsTrackingItem";
        return _query;
      }
    };
  }

  @Override
  public void insertMulstipleItems(final List<GpsTrackingItem> gpsData) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGpsTrackingItem.insert(gpsData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSingleItem(final GpsTrackingItem gpsData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGpsTrackingItem.insert(gpsData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final GpsTrackingItem gpsData) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfGpsTrackingItem.handle(gpsData);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTasks() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTasks.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned to the shared pool after endTransaction, whether or not the delete threw.
      __preparedStmtOfDeleteTasks.release(_stmt);
    }
  }

  @Override
  public List<GpsTrackingItem> getGpsItems() {
    final String _sql = "SELECT * FROM GpsTrackingItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are resolved once; getColumnIndexOrThrow throws if the table lacks a
      // column, rather than mapping the wrong one.
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "activity");
      final int _cursorIndexOfDateTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time_stamp");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfIMEI = CursorUtil.getColumnIndexOrThrow(_cursor, "IMEI");
      final int _cursorIndexOfBatteryPerc = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPerc");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // Capacity is taken from the cursor's row count.
      final List<GpsTrackingItem> _result = new ArrayList<GpsTrackingItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GpsTrackingItem _item;
        _item = new GpsTrackingItem();
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpActivity;
        _tmpActivity = _cursor.getString(_cursorIndexOfActivity);
        _item.setActivity(_tmpActivity);
        final String _tmpDate_time_stamp;
        _tmpDate_time_stamp = _cursor.getString(_cursorIndexOfDateTimeStamp);
        _item.setDate_time_stamp(_tmpDate_time_stamp);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        _item.setUser_id(_tmpUser_id);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item.setToken(_tmpToken);
        final String _tmpClient_id;
        _tmpClient_id = _cursor.getString(_cursorIndexOfClientId);
        _item.setClient_id(_tmpClient_id);
        final String _tmpDatetime;
        _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
        _item.setDatetime(_tmpDatetime);
        final String _tmpIMEI;
        _tmpIMEI = _cursor.getString(_cursorIndexOfIMEI);
        _item.setIMEI(_tmpIMEI);
        final String _tmpBatteryPerc;
        _tmpBatteryPerc = _cursor.getString(_cursorIndexOfBatteryPerc);
        _item.setBatteryPerc(_tmpBatteryPerc);
        // slNo is copied back so the item can later be matched by delete.
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released, even if a setter throws.
      _cursor.close();
      _statement.release();
    }
  }
}
