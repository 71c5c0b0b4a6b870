/*
 * Stores and reads SelfAttendanceOfflineEntry rows in the SelfAttendanceOfflineEntry table through
 * the Room database passed to the constructor. The constructor builds one reusable statement
 * helper for each write, and all of them share the same __db. Every write method runs its
 * statement inside a transaction on __db, and every read method maps each cursor row onto a new
 * entry through its setters. The slNo column is the row key: a zero slNo is inserted as NULL, and
 * delete and update match rows on slNo alone. Four read methods differ only in their WHERE clause,
 * and two of them select the whole table with no ordering.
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

import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields below are declared with raw types, so unchecked warnings are suppressed for
 * the class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SelfAttendanceDao_Impl implements SelfAttendanceDao {
  // The one database that every helper and every method in this class uses for its statements,
  // transactions and cursors.
  private final RoomDatabase __db;

  // Writes one entry, or each entry of a list, with the INSERT statement built in the constructor.
  private final EntityInsertionAdapter __insertionAdapterOfSelfAttendanceOfflineEntry;

  // Deletes a row chosen by the slNo of the entry it is given; every other field of the entry is
  // ignored.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSelfAttendanceOfflineEntry;

  // Rewrites every column of the row whose slNo matches the entry.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSelfAttendanceOfflineEntry;

  // Reusable statement that empties the whole table; deleteTasks acquires it and releases it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTasks;

  // Reusable statement that prunes rows to the first and last of each day; filterRecords acquires
  // it and releases it.
  private final SharedSQLiteStatement __preparedStmtOfFilterRecords;

  // Only wires the helpers to __db and defines their SQL; no statement runs here.
  public SelfAttendanceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSelfAttendanceOfflineEntry = new EntityInsertionAdapter<SelfAttendanceOfflineEntry>(__db) {
      @Override
      public String createQuery() {
        // The column list and the placeholders must stay in the same order as the positions used
        // in bind. The last placeholder is wrapped in nullif(?, 0), so an entry whose slNo is 0 is
        // inserted with a NULL key, and any other slNo is stored as given. OR ABORT means a
        // constraint conflict, such as a duplicate slNo, fails the statement with an exception
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `SelfAttendanceOfflineEntry`(`date_time`,`image_path`,`user_id`,`address`,`longitude`,`latitude`,`deviceid`,`main_url`,`employee_id`,`muster_employee_id`,`generated_image_name`,`server_image_sent`,`back_blaze_setting`,`retry_count`,`api_url`,`attendance_id`,`punch_app_id`,`slNo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Fills positions 1 to 18 in column-list order. Each String getter that returns null is
      // bound as SQL NULL, because bindString cannot take null.
      @Override
      public void bind(SupportSQLiteStatement stmt, SelfAttendanceOfflineEntry value) {
        if (value.getDate_time() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate_time());
        }
        if (value.getImage_path() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImage_path());
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser_id());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddress());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLatitude());
        }
        if (value.getDeviceid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceid());
        }
        if (value.getMain_url() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMain_url());
        }
        if (value.getEmployee_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEmployee_id());
        }
        if (value.getMuster_employee_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMuster_employee_id());
        }
        if (value.getGenerated_image_name() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGenerated_image_name());
        }
        // server_image_sent is a primitive int, so it is bound as a long without a null check;
        // retry_count and slNo below follow the same rule.
        stmt.bindLong(12, value.getServer_image_sent());
        if (value.getBack_blaze_setting() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBack_blaze_setting());
        }
        stmt.bindLong(14, value.getRetry_count());
        if (value.getApi_url() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getApi_url());
        }
        if (value.getAttendance_id() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAttendance_id());
        }
        if (value.getPunch_app_id() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPunch_app_id());
        }
        // Position 18 is the nullif(?, 0) slot. For example, an entry with slNo 0 is stored with
        // slNo NULL, and an entry with slNo 7 is stored with slNo 7.
        stmt.bindLong(18, value.getSlNo());
      }
    };
    this.__deletionAdapterOfSelfAttendanceOfflineEntry = new EntityDeletionOrUpdateAdapter<SelfAttendanceOfflineEntry>(__db) {
      @Override
      public String createQuery() {
        // Removes at most the rows whose slNo equals the bound value, so an entry that was never
        // saved, or one with a stale slNo, deletes nothing.
        return "DELETE FROM `SelfAttendanceOfflineEntry` WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelfAttendanceOfflineEntry value) {
        // Only the key is bound; the other 17 fields play no part in the delete.
        stmt.bindLong(1, value.getSlNo());
      }
    };
    this.__updateAdapterOfSelfAttendanceOfflineEntry = new EntityDeletionOrUpdateAdapter<SelfAttendanceOfflineEntry>(__db) {
      @Override
      public String createQuery() {
        // Every column is overwritten, including slNo itself, and the row is found through the old
        // slNo in the WHERE clause. OR ABORT turns a constraint conflict into an exception rather
        // than a silent skip.
        return "UPDATE OR ABORT `SelfAttendanceOfflineEntry` SET `date_time` = ?,`image_path` = ?,`user_id` = ?,`address` = ?,`longitude` = ?,`latitude` = ?,`deviceid` = ?,`main_url` = ?,`employee_id` = ?,`muster_employee_id` = ?,`generated_image_name` = ?,`server_image_sent` = ?,`back_blaze_setting` = ?,`retry_count` = ?,`api_url` = ?,`attendance_id` = ?,`punch_app_id` = ?,`slNo` = ? WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelfAttendanceOfflineEntry value) {
        // Positions 1 to 17 are bound exactly as in the insert adapter, with null Strings becoming
        // SQL NULL.
        if (value.getDate_time() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate_time());
        }
        if (value.getImage_path() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImage_path());
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser_id());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddress());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLatitude());
        }
        if (value.getDeviceid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceid());
        }
        if (value.getMain_url() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMain_url());
        }
        if (value.getEmployee_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEmployee_id());
        }
        if (value.getMuster_employee_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMuster_employee_id());
        }
        if (value.getGenerated_image_name() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGenerated_image_name());
        }
        stmt.bindLong(12, value.getServer_image_sent());
        if (value.getBack_blaze_setting() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBack_blaze_setting());
        }
        stmt.bindLong(14, value.getRetry_count());
        if (value.getApi_url() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getApi_url());
        }
        if (value.getAttendance_id() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAttendance_id());
        }
        if (value.getPunch_app_id() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPunch_app_id());
        }
        // Position 18 sets slNo and position 19 selects the row. Both read the same getSlNo value,
        // so an update never moves a row to a new key. Unlike the insert, a zero here is used as
        // is and matches only a row whose slNo is 0.
        stmt.bindLong(18, value.getSlNo());
        stmt.bindLong(19, value.getSlNo());
      }
    };
    this.__preparedStmtOfDeleteTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row, both rows that have server ids and rows
        // that do not.
        final String _query = "DELETE FROM SelfAttendanceOfflineEntry";
        return _query;
      }
    };
    this.__preparedStmtOfFilterRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row survives only if its parsed timestamp equals the earliest or the latest timestamp
        // of some calendar day in the table; every other row is deleted. For example, a day with
        // rows at 09:00, 12:30 and 18:00 keeps 09:00 and 18:00 and loses 12:30. A day with one or
        // two rows keeps them all, and rows that share the exact earliest or latest time are all
        // kept.
        final String _query = "delete  from SelfAttendanceOfflineEntry where datetime(date_time) not in (select min(datetime(date_time))   from SelfAttendanceOfflineEntry  group by date(date_time) ) and datetime(date_time) not in (select max(datetime(date_time))   from SelfAttendanceOfflineEntry  group by date(date_time) )";
        return _query;
      }
    };
  }

  // Runs the single insert in its own transaction. If the insert throws, for example on an OR
  // ABORT conflict, endTransaction runs without the success mark and nothing is committed.
  @Override
  public void insertSingleItem(SelfAttendanceOfflineEntry entry) {
    // Room throws here if the call is made from inside a suspending transaction, so these blocking
    // methods must not be mixed with one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSelfAttendanceOfflineEntry.insert(entry);
      // Marked successful only after the insert returns, so the commit in endTransaction happens
      // only on success.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Every entry of the list is inserted inside one transaction, so one failing row rolls back the
  // whole list rather than leaving part of it saved. An empty list commits a transaction that
  // changes nothing.
  @Override
  public void insertMulstipleItems(List<SelfAttendanceOfflineEntry> entries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSelfAttendanceOfflineEntry.insert(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows the delete removed: 0 when no row has the entry's slNo, otherwise
  // the count of matching rows.
  @Override
  public int delete(SelfAttendanceOfflineEntry entry) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entry's slNo, runs the DELETE and returns the changed-row count, which is
      // added to the total.
      _total +=__deletionAdapterOfSelfAttendanceOfflineEntry.handle(entry);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows changed, which is 0 when no row has the entry's slNo. Nothing is
  // inserted in that case, so a caller that needs the row to exist must insert it instead.
  @Override
  public int update(SelfAttendanceOfflineEntry entry) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count comes from the UPDATE statement that handle runs with all 19 positions bound.
      _total +=__updateAdapterOfSelfAttendanceOfflineEntry.handle(entry);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table in one transaction and reports no count.
  @Override
  public void deleteTasks() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins. It is released in the
    // finally block after endTransaction, so it goes back to its owner even when the delete
    // throws.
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

  // Runs the per-day pruning delete in a transaction and returns the number of rows it removed; a
  // table with at most two rows per day returns 0.
  @Override
  public int filterRecords() {
    __db.assertNotSuspendingTransaction();
    // Acquired and released the same way as in deleteTasks, so that the one shared statement is
    // never held after this method returns.
    final SupportSQLiteStatement _stmt = __preparedStmtOfFilterRecords.acquire();
    __db.beginTransaction();
    try {
      // The count comes from executeUpdateDelete, the number of rows the DELETE changed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfFilterRecords.release(_stmt);
    }
  }

  // Returns every row with no guaranteed order. It runs outside a transaction, so a write made on
  // another thread during the read may or may not be seen.
  @Override
  public List<SelfAttendanceOfflineEntry> getAttendance() {
    final String _sql = "SELECT * FROM SelfAttendanceOfflineEntry";
    // The query has no parameters, so the statement is acquired with 0 bind slots and released in
    // the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is opened before the try block, so a failure in the query itself leaves no cursor
    // to close.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name, so the order of columns in the table does not
      // matter. A column that is missing from the result makes getColumnIndexOrThrow throw before
      // any row is read.
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfDeviceid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceid");
      final int _cursorIndexOfMainUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "main_url");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfMusterEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_id");
      final int _cursorIndexOfGeneratedImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "generated_image_name");
      final int _cursorIndexOfServerImageSent = CursorUtil.getColumnIndexOrThrow(_cursor, "server_image_sent");
      final int _cursorIndexOfBackBlazeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "back_blaze_setting");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfApiUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "api_url");
      final int _cursorIndexOfAttendanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_id");
      final int _cursorIndexOfPunchAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "punch_app_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // The list is sized to the row count up front. An empty table yields an empty list, never
      // null.
      final List<SelfAttendanceOfflineEntry> _result = new ArrayList<SelfAttendanceOfflineEntry>(_cursor.getCount());
      // Each row becomes a new entry, and each of its 18 columns is copied through the matching
      // setter.
      while(_cursor.moveToNext()) {
        final SelfAttendanceOfflineEntry _item;
        _item = new SelfAttendanceOfflineEntry();
        final String _tmpDate_time;
        // getString returns null for a NULL column, so a null String field that was saved reads
        // back as null.
        _tmpDate_time = _cursor.getString(_cursorIndexOfDateTime);
        _item.setDate_time(_tmpDate_time);
        final String _tmpImage_path;
        _tmpImage_path = _cursor.getString(_cursorIndexOfImagePath);
        _item.setImage_path(_tmpImage_path);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        _item.setUser_id(_tmpUser_id);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final String _tmpDeviceid;
        _tmpDeviceid = _cursor.getString(_cursorIndexOfDeviceid);
        _item.setDeviceid(_tmpDeviceid);
        final String _tmpMain_url;
        _tmpMain_url = _cursor.getString(_cursorIndexOfMainUrl);
        _item.setMain_url(_tmpMain_url);
        final String _tmpEmployee_id;
        _tmpEmployee_id = _cursor.getString(_cursorIndexOfEmployeeId);
        _item.setEmployee_id(_tmpEmployee_id);
        final String _tmpMuster_employee_id;
        _tmpMuster_employee_id = _cursor.getString(_cursorIndexOfMusterEmployeeId);
        _item.setMuster_employee_id(_tmpMuster_employee_id);
        final String _tmpGenerated_image_name;
        _tmpGenerated_image_name = _cursor.getString(_cursorIndexOfGeneratedImageName);
        _item.setGenerated_image_name(_tmpGenerated_image_name);
        final int _tmpServer_image_sent;
        // The int columns server_image_sent, retry_count and slNo are read with getInt.
        _tmpServer_image_sent = _cursor.getInt(_cursorIndexOfServerImageSent);
        _item.setServer_image_sent(_tmpServer_image_sent);
        final String _tmpBack_blaze_setting;
        _tmpBack_blaze_setting = _cursor.getString(_cursorIndexOfBackBlazeSetting);
        _item.setBack_blaze_setting(_tmpBack_blaze_setting);
        final int _tmpRetry_count;
        _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
        _item.setRetry_count(_tmpRetry_count);
        final String _tmpApi_url;
        _tmpApi_url = _cursor.getString(_cursorIndexOfApiUrl);
        _item.setApi_url(_tmpApi_url);
        final String _tmpAttendance_id;
        _tmpAttendance_id = _cursor.getString(_cursorIndexOfAttendanceId);
        _item.setAttendance_id(_tmpAttendance_id);
        final String _tmpPunch_app_id;
        _tmpPunch_app_id = _cursor.getString(_cursorIndexOfPunchAppId);
        _item.setPunch_app_id(_tmpPunch_app_id);
        final int _tmpSlNo;
        // slNo is read as an int, so it is the same value that delete and update bind as their
        // key.
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        _result.add(_item);
      }
      // The list is returned from inside the try block, so the cursor and the statement are still
      // closed and released by the finally block.
      return _result;
    } finally {
      // The cursor is closed first, and then the pooled query statement is handed back. Both
      // happen on every path, including an exception thrown while mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same unfiltered select as getAttendance and maps rows the same way, so the two
  // methods return the same rows.
  @Override
  public List<SelfAttendanceOfflineEntry> getAttendanceOfflineData() {
    // Differs from the query in getAttendance only in letter case and spacing.
    final String _sql = "select  * from SelfAttendanceOfflineEntry";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is opened before the try block, and the finally block below closes it and
    // releases the statement.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfDeviceid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceid");
      final int _cursorIndexOfMainUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "main_url");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfMusterEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_id");
      final int _cursorIndexOfGeneratedImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "generated_image_name");
      final int _cursorIndexOfServerImageSent = CursorUtil.getColumnIndexOrThrow(_cursor, "server_image_sent");
      final int _cursorIndexOfBackBlazeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "back_blaze_setting");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfApiUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "api_url");
      final int _cursorIndexOfAttendanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_id");
      final int _cursorIndexOfPunchAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "punch_app_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // The list is sized to the row count; an empty table gives an empty list.
      final List<SelfAttendanceOfflineEntry> _result = new ArrayList<SelfAttendanceOfflineEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SelfAttendanceOfflineEntry _item;
        _item = new SelfAttendanceOfflineEntry();
        final String _tmpDate_time;
        _tmpDate_time = _cursor.getString(_cursorIndexOfDateTime);
        _item.setDate_time(_tmpDate_time);
        final String _tmpImage_path;
        _tmpImage_path = _cursor.getString(_cursorIndexOfImagePath);
        _item.setImage_path(_tmpImage_path);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        _item.setUser_id(_tmpUser_id);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final String _tmpDeviceid;
        _tmpDeviceid = _cursor.getString(_cursorIndexOfDeviceid);
        _item.setDeviceid(_tmpDeviceid);
        final String _tmpMain_url;
        _tmpMain_url = _cursor.getString(_cursorIndexOfMainUrl);
        _item.setMain_url(_tmpMain_url);
        final String _tmpEmployee_id;
        _tmpEmployee_id = _cursor.getString(_cursorIndexOfEmployeeId);
        _item.setEmployee_id(_tmpEmployee_id);
        final String _tmpMuster_employee_id;
        _tmpMuster_employee_id = _cursor.getString(_cursorIndexOfMusterEmployeeId);
        _item.setMuster_employee_id(_tmpMuster_employee_id);
        final String _tmpGenerated_image_name;
        _tmpGenerated_image_name = _cursor.getString(_cursorIndexOfGeneratedImageName);
        _item.setGenerated_image_name(_tmpGenerated_image_name);
        final int _tmpServer_image_sent;
        _tmpServer_image_sent = _cursor.getInt(_cursorIndexOfServerImageSent);
        _item.setServer_image_sent(_tmpServer_image_sent);
        final String _tmpBack_blaze_setting;
        _tmpBack_blaze_setting = _cursor.getString(_cursorIndexOfBackBlazeSetting);
        _item.setBack_blaze_setting(_tmpBack_blaze_setting);
        final int _tmpRetry_count;
        _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
        _item.setRetry_count(_tmpRetry_count);
        final String _tmpApi_url;
        _tmpApi_url = _cursor.getString(_cursorIndexOfApiUrl);
        _item.setApi_url(_tmpApi_url);
        final String _tmpAttendance_id;
        _tmpAttendance_id = _cursor.getString(_cursorIndexOfAttendanceId);
        _item.setAttendance_id(_tmpAttendance_id);
        final String _tmpPunch_app_id;
        _tmpPunch_app_id = _cursor.getString(_cursorIndexOfPunchAppId);
        _item.setPunch_app_id(_tmpPunch_app_id);
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        _result.add(_item);
      }
      // The cursor and the statement are still closed and released after this return.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns only rows in which both punch_app_id and attendance_id are NULL.
  @Override
  public List<SelfAttendanceOfflineEntry> getListForTextData() {
    // A row with exactly one of the two ids set matches neither this query nor
    // getListForImageData, so it is returned only by the unfiltered reads.
    final String _sql = "select  * from SelfAttendanceOfflineEntry where  punch_app_id IS NULL  AND  attendance_id IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indices are resolved by name just as in getAttendance, and a missing column throws
      // before any mapping starts.
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfDeviceid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceid");
      final int _cursorIndexOfMainUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "main_url");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfMusterEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_id");
      final int _cursorIndexOfGeneratedImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "generated_image_name");
      final int _cursorIndexOfServerImageSent = CursorUtil.getColumnIndexOrThrow(_cursor, "server_image_sent");
      final int _cursorIndexOfBackBlazeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "back_blaze_setting");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfApiUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "api_url");
      final int _cursorIndexOfAttendanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_id");
      final int _cursorIndexOfPunchAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "punch_app_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // The list is sized to the matching rows; when no row has both ids NULL, the result is an
      // empty list.
      final List<SelfAttendanceOfflineEntry> _result = new ArrayList<SelfAttendanceOfflineEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SelfAttendanceOfflineEntry _item;
        _item = new SelfAttendanceOfflineEntry();
        final String _tmpDate_time;
        _tmpDate_time = _cursor.getString(_cursorIndexOfDateTime);
        _item.setDate_time(_tmpDate_time);
        final String _tmpImage_path;
        _tmpImage_path = _cursor.getString(_cursorIndexOfImagePath);
        _item.setImage_path(_tmpImage_path);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        _item.setUser_id(_tmpUser_id);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final String _tmpDeviceid;
        _tmpDeviceid = _cursor.getString(_cursorIndexOfDeviceid);
        _item.setDeviceid(_tmpDeviceid);
        final String _tmpMain_url;
        _tmpMain_url = _cursor.getString(_cursorIndexOfMainUrl);
        _item.setMain_url(_tmpMain_url);
        final String _tmpEmployee_id;
        _tmpEmployee_id = _cursor.getString(_cursorIndexOfEmployeeId);
        _item.setEmployee_id(_tmpEmployee_id);
        final String _tmpMuster_employee_id;
        _tmpMuster_employee_id = _cursor.getString(_cursorIndexOfMusterEmployeeId);
        _item.setMuster_employee_id(_tmpMuster_employee_id);
        final String _tmpGenerated_image_name;
        _tmpGenerated_image_name = _cursor.getString(_cursorIndexOfGeneratedImageName);
        _item.setGenerated_image_name(_tmpGenerated_image_name);
        final int _tmpServer_image_sent;
        _tmpServer_image_sent = _cursor.getInt(_cursorIndexOfServerImageSent);
        _item.setServer_image_sent(_tmpServer_image_sent);
        final String _tmpBack_blaze_setting;
        _tmpBack_blaze_setting = _cursor.getString(_cursorIndexOfBackBlazeSetting);
        _item.setBack_blaze_setting(_tmpBack_blaze_setting);
        final int _tmpRetry_count;
        _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
        _item.setRetry_count(_tmpRetry_count);
        final String _tmpApi_url;
        _tmpApi_url = _cursor.getString(_cursorIndexOfApiUrl);
        _item.setApi_url(_tmpApi_url);
        final String _tmpAttendance_id;
        _tmpAttendance_id = _cursor.getString(_cursorIndexOfAttendanceId);
        _item.setAttendance_id(_tmpAttendance_id);
        final String _tmpPunch_app_id;
        _tmpPunch_app_id = _cursor.getString(_cursorIndexOfPunchAppId);
        _item.setPunch_app_id(_tmpPunch_app_id);
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        _result.add(_item);
      }
      // The finally block still closes the cursor and releases the statement after this return.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns only rows in which both punch_app_id and attendance_id are non-NULL, which is the
  // complement of getListForTextData for rows where the two ids are set together.
  @Override
  public List<SelfAttendanceOfflineEntry> getListForImageData() {
    // An empty-string id counts as NOT NULL here, so a row saved with "" in both ids is returned
    // by this query and not by getListForTextData.
    final String _sql = "select  * from SelfAttendanceOfflineEntry where  punch_app_id IS NOT NULL  AND attendance_id IS NOT NULL ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfDeviceid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceid");
      final int _cursorIndexOfMainUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "main_url");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfMusterEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_id");
      final int _cursorIndexOfGeneratedImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "generated_image_name");
      final int _cursorIndexOfServerImageSent = CursorUtil.getColumnIndexOrThrow(_cursor, "server_image_sent");
      final int _cursorIndexOfBackBlazeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "back_blaze_setting");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfApiUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "api_url");
      final int _cursorIndexOfAttendanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_id");
      final int _cursorIndexOfPunchAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "punch_app_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // Sized to the matching rows; the mapping below copies all 18 columns, just as the other
      // reads do.
      final List<SelfAttendanceOfflineEntry> _result = new ArrayList<SelfAttendanceOfflineEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SelfAttendanceOfflineEntry _item;
        _item = new SelfAttendanceOfflineEntry();
        final String _tmpDate_time;
        _tmpDate_time = _cursor.getString(_cursorIndexOfDateTime);
        _item.setDate_time(_tmpDate_time);
        final String _tmpImage_path;
        _tmpImage_path = _cursor.getString(_cursorIndexOfImagePath);
        _item.setImage_path(_tmpImage_path);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        _item.setUser_id(_tmpUser_id);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final String _tmpDeviceid;
        _tmpDeviceid = _cursor.getString(_cursorIndexOfDeviceid);
        _item.setDeviceid(_tmpDeviceid);
        final String _tmpMain_url;
        _tmpMain_url = _cursor.getString(_cursorIndexOfMainUrl);
        _item.setMain_url(_tmpMain_url);
        final String _tmpEmployee_id;
        _tmpEmployee_id = _cursor.getString(_cursorIndexOfEmployeeId);
        _item.setEmployee_id(_tmpEmployee_id);
        final String _tmpMuster_employee_id;
        _tmpMuster_employee_id = _cursor.getString(_cursorIndexOfMusterEmployeeId);
        _item.setMuster_employee_id(_tmpMuster_employee_id);
        final String _tmpGenerated_image_name;
        _tmpGenerated_image_name = _cursor.getString(_cursorIndexOfGeneratedImageName);
        _item.setGenerated_image_name(_tmpGenerated_image_name);
        final int _tmpServer_image_sent;
        _tmpServer_image_sent = _cursor.getInt(_cursorIndexOfServerImageSent);
        _item.setServer_image_sent(_tmpServer_image_sent);
        final String _tmpBack_blaze_setting;
        _tmpBack_blaze_setting = _cursor.getString(_cursorIndexOfBackBlazeSetting);
        _item.setBack_blaze_setting(_tmpBack_blaze_setting);
        final int _tmpRetry_count;
        _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
        _item.setRetry_count(_tmpRetry_count);
        final String _tmpApi_url;
        _tmpApi_url = _cursor.getString(_cursorIndexOfApiUrl);
        _item.setApi_url(_tmpApi_url);
        final String _tmpAttendance_id;
        _tmpAttendance_id = _cursor.getString(_cursorIndexOfAttendanceId);
        _item.setAttendance_id(_tmpAttendance_id);
        final String _tmpPunch_app_id;
        _tmpPunch_app_id = _cursor.getString(_cursorIndexOfPunchAppId);
        _item.setPunch_app_id(_tmpPunch_app_id);
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        _result.add(_item);
      }
      // The caller receives new entry objects that are not tied to the cursor, which is closed
      // below.
      return _result;
    } finally {
      // The cursor is closed and then the statement is released on every path, so each call
      // acquires and frees its own query object.
      _cursor.close();
      _statement.release();
    }
  }
}
