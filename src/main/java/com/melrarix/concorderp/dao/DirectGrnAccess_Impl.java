/*
 * Implements DirectGrnAccess over a RoomDatabase, with one insertion adapter and one deletion
 * adapter built in the constructor and reused on every call. Inserts and deletes each run in their
 * own transaction, which commits only when marked successful. getAllOfflineGrnList reads every row
 * unsorted and rebuilds each entry through its setters.
 */
package com.melrarix.concorderp.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melrarix.concorderp.beans.DirectGRNOfflineEntry;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DirectGrnAccess_Impl implements DirectGrnAccess {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DirectGRNOfflineEntry> __insertionAdapterOfDirectGRNOfflineEntry;

  private final EntityDeletionOrUpdateAdapter<DirectGRNOfflineEntry> __deletionAdapterOfDirectGRNOfflineEntry;

  public DirectGrnAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDirectGRNOfflineEntry = new EntityInsertionAdapter<DirectGRNOfflineEntry>(__db) {
      @Override
      public String createQuery() {
        // A slNo of 0 passes through nullif and is stored as NULL, while any other value is stored
        // as given. OR ABORT makes a constraint conflict throw out of insert.
        return "INSERT OR ABORT INTO `DirectGRNOfflineEntry`(`item_details`,`grninfo`,`docs`,`slNo`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DirectGRNOfflineEntry value) {
        // Each of the three text fields binds as NULL when absent, and positions 1 to 3 follow the
        // column list.
        if (value.getItem_details() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItem_details());
        }
        if (value.getGrninfo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGrninfo());
        }
        if (value.getDocs() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDocs());
        }
        stmt.bindLong(4, value.getSlNo());
      }
    };
    this.__deletionAdapterOfDirectGRNOfflineEntry = new EntityDeletionOrUpdateAdapter<DirectGRNOfflineEntry>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by slNo alone, so an entry read back from getAllOfflineGrnList carries
        // the key needed to delete it.
        return "DELETE FROM `DirectGRNOfflineEntry` WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DirectGRNOfflineEntry value) {
        stmt.bindLong(1, value.getSlNo());
      }
    };
  }

  @Override
  public void insertDirectGrnOffline(DirectGRNOfflineEntry directGRNOfflineEntry) {
    // Refuses to run inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, endTransaction runs without the success mark and nothing is written.
      __insertionAdapterOfDirectGRNOfflineEntry.insert(directGRNOfflineEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(DirectGRNOfflineEntry directGRNOfflineEntry) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which is 0 when no row has this slNo.
      _total +=__deletionAdapterOfDirectGRNOfflineEntry.handle(directGRNOfflineEntry);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DirectGRNOfflineEntry> getAllOfflineGrnList() {
    // There is no ORDER BY, so the entries come back in whatever order SQLite yields.
    final String _sql = "SELECT * FROM DirectGRNOfflineEntry";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // A missing column throws here, before any row is read.
      final int _cursorIndexOfItemDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "item_details");
      final int _cursorIndexOfGrninfo = CursorUtil.getColumnIndexOrThrow(_cursor, "grninfo");
      final int _cursorIndexOfDocs = CursorUtil.getColumnIndexOrThrow(_cursor, "docs");
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      // An empty table gives an empty list.
      final List<DirectGRNOfflineEntry> _result = new ArrayList<DirectGRNOfflineEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DirectGRNOfflineEntry _item;
        _item = new DirectGRNOfflineEntry();
        final String _tmpItem_details;
        _tmpItem_details = _cursor.getString(_cursorIndexOfItemDetails);
        _item.setItem_details(_tmpItem_details);
        final String _tmpGrninfo;
        _tmpGrninfo = _cursor.getString(_cursorIndexOfGrninfo);
        _item.setGrninfo(_tmpGrninfo);
        final String _tmpDocs;
        _tmpDocs = _cursor.getString(_cursorIndexOfDocs);
        _item.setDocs(_tmpDocs);
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
