/*
 * Implements MusterAttendanceDao on a RoomDatabase by turning each interface method into SQL on
 * the MusterAttendanceOfflineEntry table. The constructor builds one reusable statement holder for
 * each write: insert, delete by slNo, update by slNo, clear the table, and the per-day pruning.
 * Each write method runs its statement in a database transaction, which is committed only when no
 * exception escapes. Each of the four read methods runs a fixed SELECT, looks up the column
 * indexes once, and copies every cursor row into a new entry through its setters. Cursors and
 * pooled query objects are closed or released in finally blocks.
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

import com.melrarix.concorderp.beans.MusterAttendanceOfflineEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Every column name in the SQL strings, and every bind position, must match the entity's columns;
 * a read throws if a named column is absent from the result.
 */
public final class MusterAttendanceDao_Impl implements MusterAttendanceDao {
  /**
   * Database handle for every statement, cursor and transaction in this class.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT text and the code that binds one entry's twelve fields to it; both insert
   * methods use it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMusterAttendanceOfflineEntry;

  /**
   * Deletes one row chosen only by the entry's slNo; the entry's other fields play no part.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMusterAttendanceOfflineEntry;

  /**
   * Rewrites every column of the row whose slNo equals the entry's slNo.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMusterAttendanceOfflineEntry;

  /**
   * Reused compiled statement that empties the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTasks;

  /**
   * Reused compiled statement for the per-day pruning done by filterRecords.
   */
  private final SharedSQLiteStatement __preparedStmtOfFilterRecords;

  /**
   * Only creates the statement holders and runs no SQL itself, so building this object touches no
   * table.
   */
  public MusterAttendanceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMusterAttendanceOfflineEntry = new EntityInsertionAdapter<MusterAttendanceOfflineEntry>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind positions 1 to 12 below. OR ABORT makes a constraint
        // clash, such as a repeated key, throw and undo the statement. nullif(?, 0) stores NULL
        // whenever slNo is 0: an entry with slNo 0 is written with NULL in that column, while slNo
        // 7 is written as 7.
        return "INSERT OR ABORT INTO `MusterAttendanceOfflineEntry`(`date_time`,`image_path`,`user_id`,`address`,`longitude`,`latitude`,`deviceid`,`main_url`,`muster_employee_id`,`attendance_id`,`punch_app_id`,`slNo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Fills the placeholders in createQuery order. A null String field is bound with bindNull,
      // because bindString does not accept null.
      @Override
      public void bind(SupportSQLiteStatement stmt, MusterAttendanceOfflineEntry value) {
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
        if (value.getMuster_employee_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMuster_employee_id());
        }
        if (value.getAttendance_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAttendance_id());
        }
        if (value.getPunch_app_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPunch_app_id());
        }
        // slNo is a primitive int, so it is always bound; a value of 0 is then turned into NULL by
        // the nullif in the SQL.
        stmt.bindLong(12, value.getSlNo());
      }
    };
    this.__deletionAdapterOfMusterAttendanceOfflineEntry = new EntityDeletionOrUpdateAdapter<MusterAttendanceOfflineEntry>(__db) {
      @Override
      public String createQuery() {
        // Matches on slNo alone, so an entry whose slNo matches no row deletes nothing, and delete
        // returns 0.
        return "DELETE FROM `MusterAttendanceOfflineEntry` WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusterAttendanceOfflineEntry value) {
        stmt.bindLong(1, value.getSlNo());
      }
    };
    this.__updateAdapterOfMusterAttendanceOfflineEntry = new EntityDeletionOrUpdateAdapter<MusterAttendanceOfflineEntry>(__db) {
      @Override
      public String createQuery() {
        // slNo appears both in SET and in WHERE. Both values come from the same getter, so an
        // update never moves a row to another slNo. OR ABORT throws on a constraint clash.
        return "UPDATE OR ABORT `MusterAttendanceOfflineEntry` SET `date_time` = ?,`image_path` = ?,`user_id` = ?,`address` = ?,`longitude` = ?,`latitude` = ?,`deviceid` = ?,`main_url` = ?,`muster_employee_id` = ?,`attendance_id` = ?,`punch_app_id` = ?,`slNo` = ? WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusterAttendanceOfflineEntry value) {
        // Positions 1 to 11 are bound the same way as in the insert adapter, so the two must
        // change together when a column is added.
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
        if (value.getMuster_employee_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMuster_employee_id());
        }
        if (value.getAttendance_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAttendance_id());
        }
        if (value.getPunch_app_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPunch_app_id());
        }
        // Position 12 is the SET value and 13 is the WHERE key; both come from getSlNo. With slNo
        // 5, the row whose slNo is 5 is updated and keeps slNo 5.
        stmt.bindLong(12, value.getSlNo());
        stmt.bindLong(13, value.getSlNo());
      }
    };
    this.__preparedStmtOfDeleteTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row, and deleteTasks returns no count to its
        // caller.
        String _query = "DELETE FROM MusterAttendanceOfflineEntry";
        return _query;
      }
    };
    this.__preparedStmtOfFilterRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row survives if its datetime equals the earliest or the latest datetime of some
        // calendar day. For a day with punches at 09:00, 13:00 and 18:00, only 13:00 is deleted. A
        // day with one punch keeps it, because that punch is both the min and the max. Several
        // rows that share the earliest or latest instant are all kept. Because datetime() includes
        // the date, the extreme of one day cannot match, and so cannot protect, a row of another
        // day.
        String _query = "delete  from MusterAttendanceOfflineEntry where datetime(date_time) not in (select min(datetime(date_time))   from MusterAttendanceOfflineEntry  group by date(date_time) ) and datetime(date_time) not in (select max(datetime(date_time))   from MusterAttendanceOfflineEntry  group by date(date_time) )";
        return _query;
      }
    };
  }

  @Override
  public void insertSingleItem(MusterAttendanceOfflineEntry entry) {
    // Room check that this blocking call is not made inside a suspending transaction; it throws if
    // it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the insert back; otherwise the insert is committed there.
    try {
      __insertionAdapterOfMusterAttendanceOfflineEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All entries are inserted in one transaction. If one row fails, for example a key clash on the
   * third of five, the method throws and none of the five are stored. An empty list inserts
   * nothing and commits.
   */
  @Override
  public void insertMulstipleItems(List<MusterAttendanceOfflineEntry> entries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMusterAttendanceOfflineEntry.insert(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed. _total starts at 0, so when no row has the entry's slNo
   * the method returns 0.
   */
  @Override
  public int delete(MusterAttendanceOfflineEntry entry) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfMusterAttendanceOfflineEntry.handle(entry);
      __db.setTransactionSuccessful();
      // Returning inside try still runs finally, and endTransaction then commits, since
      // setTransactionSuccessful was already called.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows rewritten; 0 means no row had the entry's slNo and nothing changed.
   */
  @Override
  public int update(MusterAttendanceOfflineEntry entry) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMusterAttendanceOfflineEntry.handle(entry);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTasks() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after the
    // transaction ends, so the next caller can reuse it even when the delete throws.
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

  /**
   * Returns how many rows the pruning deleted. A second call straight after the first returns 0,
   * because only the daily earliest and latest rows remain and those do not change.
   */
  @Override
  public int filterRecords() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfFilterRecords.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of rows the DELETE removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfFilterRecords.release(_stmt);
    }
  }

  /**
   * Returns every row with no ORDER BY, so SQLite picks the order. An empty table gives an empty
   * list, not null.
   */
  @Override
  public List<MusterAttendanceOfflineEntry> getAttendance() {
    final String _sql = "SELECT * FROM MusterAttendanceOfflineEntry";
    // The second argument is the number of bind arguments, none here. The query object comes from
    // a pool and goes back through release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfDeviceid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceid");
      final int _cursorIndexOfMainUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "main_url");
      final int _cursorIndexOfMusterEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_id");
      final int _cursorIndexOfAttendanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_id");
      final int _cursorIndexOfPunchAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "punch_app_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // Presized to the row count so the list does not have to grow while rows are added.
      final List<MusterAttendanceOfflineEntry> _result = new ArrayList<MusterAttendanceOfflineEntry>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row once and is skipped on
      // an empty result.
      while(_cursor.moveToNext()) {
        final MusterAttendanceOfflineEntry _item;
        _item = new MusterAttendanceOfflineEntry();
        final String _tmpDate_time;
        // getString yields null for a NULL column, so absent values stay null in the entry.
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
        final String _tmpMuster_employee_id;
        _tmpMuster_employee_id = _cursor.getString(_cursorIndexOfMusterEmployeeId);
        _item.setMuster_employee_id(_tmpMuster_employee_id);
        final String _tmpAttendance_id;
        _tmpAttendance_id = _cursor.getString(_cursorIndexOfAttendanceId);
        _item.setAttendance_id(_tmpAttendance_id);
        final String _tmpPunch_app_id;
        _tmpPunch_app_id = _cursor.getString(_cursorIndexOfPunchAppId);
        _item.setPunch_app_id(_tmpPunch_app_id);
        final int _tmpSlNo;
        // getInt turns a NULL slNo into 0.
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally frees both even when a setter
      // throws partway through a row.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same unfiltered SELECT as getAttendance and maps rows the same way, so both return
   * the same contents.
   */
  @Override
  public List<MusterAttendanceOfflineEntry> getInOutAttendaceData() {
    final String _sql = "select  * from MusterAttendanceOfflineEntry";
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
      final int _cursorIndexOfMusterEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_id");
      final int _cursorIndexOfAttendanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_id");
      final int _cursorIndexOfPunchAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "punch_app_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      final List<MusterAttendanceOfflineEntry> _result = new ArrayList<MusterAttendanceOfflineEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MusterAttendanceOfflineEntry _item;
        _item = new MusterAttendanceOfflineEntry();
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
        final String _tmpMuster_employee_id;
        _tmpMuster_employee_id = _cursor.getString(_cursorIndexOfMusterEmployeeId);
        _item.setMuster_employee_id(_tmpMuster_employee_id);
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns only rows where both punch_app_id and attendance_id are NULL. A row with just one of
   * the two set is returned by neither this method nor getListForImageData.
   */
  @Override
  public List<MusterAttendanceOfflineEntry> getListForTextData() {
    final String _sql = "select  * from MusterAttendanceOfflineEntry where  punch_app_id IS NULL  AND  attendance_id IS NULL";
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
      final int _cursorIndexOfMusterEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_id");
      final int _cursorIndexOfAttendanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_id");
      final int _cursorIndexOfPunchAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "punch_app_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      final List<MusterAttendanceOfflineEntry> _result = new ArrayList<MusterAttendanceOfflineEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MusterAttendanceOfflineEntry _item;
        _item = new MusterAttendanceOfflineEntry();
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
        final String _tmpMuster_employee_id;
        _tmpMuster_employee_id = _cursor.getString(_cursorIndexOfMusterEmployeeId);
        _item.setMuster_employee_id(_tmpMuster_employee_id);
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows where both ids are present; together with getListForTextData it covers every row
   * except those with exactly one id set.
   */
  @Override
  public List<MusterAttendanceOfflineEntry> getListForImageData() {
    final String _sql = "select  * from MusterAttendanceOfflineEntry where  punch_app_id IS NOT NULL  AND attendance_id IS NOT NULL ";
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
      final int _cursorIndexOfMusterEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "muster_employee_id");
      final int _cursorIndexOfAttendanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_id");
      final int _cursorIndexOfPunchAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "punch_app_id");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      final List<MusterAttendanceOfflineEntry> _result = new ArrayList<MusterAttendanceOfflineEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MusterAttendanceOfflineEntry _item;
        _item = new MusterAttendanceOfflineEntry();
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
        final String _tmpMuster_employee_id;
        _tmpMuster_employee_id = _cursor.getString(_cursorIndexOfMusterEmployeeId);
        _item.setMuster_employee_id(_tmpMuster_employee_id);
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
