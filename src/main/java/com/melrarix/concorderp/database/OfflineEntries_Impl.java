/*
 * Defines the concrete Room database behind OfflineEntries: it declares ten local tables, builds
 * the SQLite open helper that creates, drops and checks them, and hands out one DAO object per
 * table group. createOpenHelper wires a RoomOpenHelper delegate whose callbacks Room invokes on
 * create, open and migration, so the CREATE statements, the drop list, the validation block and
 * the invalidation tracker's table list must all name the same tables with the same columns. DAO
 * getters build each implementation lazily on first use and cache it in a volatile field shared by
 * every caller. clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.melrarix.concorderp.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melrarix.concorderp.dao.AppTaskListDao;
import com.melrarix.concorderp.dao.AppTaskListDao_Impl;
import com.melrarix.concorderp.dao.DirectGrnAccess;
import com.melrarix.concorderp.dao.DirectGrnAccess_Impl;
import com.melrarix.concorderp.dao.DirectGrnItems;
import com.melrarix.concorderp.dao.DirectGrnItems_Impl;
import com.melrarix.concorderp.dao.EmpListDao;
import com.melrarix.concorderp.dao.EmpListDao_Impl;
import com.melrarix.concorderp.dao.ExpenseEntryAccountDetailsDao;
import com.melrarix.concorderp.dao.ExpenseEntryAccountDetailsDao_Impl;
import com.melrarix.concorderp.dao.GpsDataDao;
import com.melrarix.concorderp.dao.GpsDataDao_Impl;
import com.melrarix.concorderp.dao.LogListDao;
import com.melrarix.concorderp.dao.LogListDao_Impl;
import com.melrarix.concorderp.dao.MusterAttendanceDao;
import com.melrarix.concorderp.dao.MusterAttendanceDao_Impl;
import com.melrarix.concorderp.dao.MusterEmpListDao;
import com.melrarix.concorderp.dao.MusterEmpListDao_Impl;
import com.melrarix.concorderp.dao.SelfAttendanceDao;
import com.melrarix.concorderp.dao.SelfAttendanceDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Silences unchecked and deprecation warnings raised by the Room APIs called below; it does not
 * change behavior.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineEntries_Impl extends OfflineEntries {
  // Each volatile field caches one DAO implementation, null until its getter first runs; volatile
  // makes a fully built instance visible to other threads once the unsynchronized fast-path check
  // reads it as non-null.
  private volatile DirectGrnAccess _directGrnAccess;

  private volatile DirectGrnItems _directGrnItems;

  private volatile SelfAttendanceDao _selfAttendanceDao;

  private volatile MusterAttendanceDao _musterAttendanceDao;

  private volatile AppTaskListDao _appTaskListDao;

  private volatile GpsDataDao _gpsDataDao;

  private volatile LogListDao _logListDao;

  private volatile MusterEmpListDao _musterEmpListDao;

  private volatile EmpListDao _empListDao;

  private volatile ExpenseEntryAccountDetailsDao _expenseEntryAccountDetailsDao;

  // Builds the open helper Room uses for every connection: the delegate supplies schema creation,
  // dropping and validation, and the factory from the configuration turns it into the actual
  // helper, so nothing here opens the database yet.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The integer given to the delegate is the schema version Room compares against the on-disk
    // version to decide between create, upgrade and open; the two strings after the delegate are
    // checked against the hash stored in room_master_table when the database is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      // Runs on a fresh database and, under destructive fallback, after dropAllTables; IF NOT
      // EXISTS keeps a rerun from failing on tables that are already present.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table shares the same key pattern: slNo INTEGER PRIMARY KEY AUTOINCREMENT NOT
        // NULL, so SQLite assigns the row id and never reuses a value, even after rows are
        // deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DirectGRNOfflineEntry` (`item_details` TEXT, `grninfo` TEXT, `docs` TEXT, `slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Column names and types here must match the GRNItems entries in validateMigration
        // exactly, or an upgraded database fails validation with an IllegalStateException.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GRNItems` (`slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `truck_no` TEXT, `vat_packing_amt` TEXT, `vat_freight_tax_id` TEXT, `carryvehicleid` TEXT, `partybill_no` TEXT, `vat_freight_percentage` TEXT, `packing_percantage` TEXT, `sel_veh_num` TEXT, `grn_date` TEXT, `freight_type` TEXT, `manual_slip_no` TEXT, `rec_location_name` TEXT, `vendor_name` TEXT, `rec_by_name` TEXT, `supplier_id` TEXT, `vat_packing_tax_id` TEXT, `rec_by` TEXT, `recd_from` TEXT, `vat_packing_percantage` TEXT, `freight_amount` TEXT, `location_id` TEXT, `isselfcarryvehicle` TEXT, `cash_acc_id` TEXT, `packing_charge_amt` TEXT, `partybill_amt` TEXT, `vat_freight_amount` TEXT, `bill_date` TEXT)");
        // priority is the only NOT NULL column besides the key in this table, matching the
        // notNull=true flag given for it during validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppTaskList` (`task_name` TEXT, `icon` TEXT, `priority` INTEGER NOT NULL, `slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // server_image_sent and retry_count are NOT NULL integers, so inserts must always supply a
        // value for them; all other non-key columns accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SelfAttendanceOfflineEntry` (`date_time` TEXT, `image_path` TEXT, `user_id` TEXT, `address` TEXT, `longitude` TEXT, `latitude` TEXT, `deviceid` TEXT, `main_url` TEXT, `employee_id` TEXT, `muster_employee_id` TEXT, `generated_image_name` TEXT, `server_image_sent` INTEGER NOT NULL, `back_blaze_setting` TEXT, `retry_count` INTEGER NOT NULL, `api_url` TEXT, `attendance_id` TEXT, `punch_app_id` TEXT, `slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OneDayActivityLogItem` (`task_name` TEXT, `task_time` TEXT, `slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GpsTrackingItem` (`latitude` TEXT, `longitude` TEXT, `activity` TEXT, `date_time_stamp` TEXT, `user_id` TEXT, `token` TEXT, `client_id` TEXT, `datetime` TEXT, `IMEI` TEXT, `batteryPerc` TEXT, `slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MusterEmpList` (`muster_employee_name` TEXT, `muster_employee_id` TEXT, `slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ExpenseEntryAcountDetails` (`seid` TEXT, `account_id` TEXT, `expenseAmount` TEXT, `site_id` TEXT, `filePath` TEXT, `Remarks` TEXT, `AttachmentID` TEXT, `slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EmpList` (`employee_name` TEXT, `employee_id` TEXT, `slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MusterAttendanceOfflineEntry` (`date_time` TEXT, `image_path` TEXT, `user_id` TEXT, `address` TEXT, `longitude` TEXT, `latitude` TEXT, `deviceid` TEXT, `main_url` TEXT, `muster_employee_id` TEXT, `attendance_id` TEXT, `punch_app_id` TEXT, `slNo` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table is Room's own bookkeeping table, not an entity; it holds a single row
        // keyed by a fixed id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites any existing row with that id, so the stored identity hash
        // always equals the first hash string passed to RoomOpenHelper below, letting the
        // open-time identity check succeed.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd071d078e325671c42f6b09dbfe17d7')");
      }

      // Used by Room when destructive migration is allowed; it must list every table created
      // above, or a stale table with an old schema would survive and fail validation.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets the drop run on a database where some tables were never created.
        _db.execSQL("DROP TABLE IF EXISTS `DirectGRNOfflineEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `GRNItems`");
        _db.execSQL("DROP TABLE IF EXISTS `AppTaskList`");
        _db.execSQL("DROP TABLE IF EXISTS `SelfAttendanceOfflineEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `OneDayActivityLogItem`");
        _db.execSQL("DROP TABLE IF EXISTS `GpsTrackingItem`");
        _db.execSQL("DROP TABLE IF EXISTS `MusterEmpList`");
        _db.execSQL("DROP TABLE IF EXISTS `ExpenseEntryAcountDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `EmpList`");
        _db.execSQL("DROP TABLE IF EXISTS `MusterAttendanceOfflineEntry`");
      }

      // Runs after the tables are created for a new database and forwards the event to any
      // callbacks registered on the database builder, in registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callback was added, so the loop is skipped rather than
        // dereferencing it.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Called each time a connection is opened, after creation or migration has completed.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on the RoomDatabase so later DAO calls and transactions reuse
        // it.
        mDatabase = _db;
        // Sets up the invalidation tracker on this connection so table changes made through it can
        // reach observers; this has to happen before user callbacks run so any writes they make
        // are tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before Room applies migrations.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers from the schema so migration steps that alter
        // tables do not collide with them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs to run after migrations for this schema; the method exists only because the
      // delegate requires it.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations: for each table it builds the expected schema, reads the actual one
      // from the database and throws IllegalStateException on the first mismatch, naming the
      // expected and found layouts so the broken migration can be located.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each map's initial capacity equals that table's column count: four entries are added
        // here for DirectGRNOfflineEntry.
        final HashMap<String, TableInfo.Column> _columnsDirectGRNOfflineEntry = new HashMap<String, TableInfo.Column>(4);
        _columnsDirectGRNOfflineEntry.put("item_details", new TableInfo.Column("item_details", "TEXT", false, 0));
        _columnsDirectGRNOfflineEntry.put("grninfo", new TableInfo.Column("grninfo", "TEXT", false, 0));
        _columnsDirectGRNOfflineEntry.put("docs", new TableInfo.Column("docs", "TEXT", false, 0));
        // In each TableInfo.Column the boolean marks NOT NULL and the last number is the column's
        // position in the primary key, so 1 means slNo is the only key column and 0 means a column
        // is not part of the key.
        _columnsDirectGRNOfflineEntry.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        // No foreign keys or indices are declared on any table, so the expected sets are empty and
        // any index or foreign key added to the database by hand would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDirectGRNOfflineEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDirectGRNOfflineEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDirectGRNOfflineEntry = new TableInfo("DirectGRNOfflineEntry", _columnsDirectGRNOfflineEntry, _foreignKeysDirectGRNOfflineEntry, _indicesDirectGRNOfflineEntry);
        // TableInfo.read reads the table's real layout from the connection; for a table that does
        // not exist it comes back with no columns and therefore never equals the expected info.
        final TableInfo _existingDirectGRNOfflineEntry = TableInfo.read(_db, "DirectGRNOfflineEntry");
        // equals compares the table name, columns, foreign keys and indices, so a change in type,
        // nullability or key position on any single column is enough to throw.
        if (! _infoDirectGRNOfflineEntry.equals(_existingDirectGRNOfflineEntry)) {
          throw new IllegalStateException("Migration didn't properly handle DirectGRNOfflineEntry(com.melrarix.concorderp.beans.DirectGRNOfflineEntry).\n"
                  + " Expected:\n" + _infoDirectGRNOfflineEntry + "\n"
                  + " Found:\n" + _existingDirectGRNOfflineEntry);
        }
        // Capacity 28 matches the 28 columns added below; slNo is listed first here while it is
        // also first in the CREATE statement, though map order does not affect the comparison.
        final HashMap<String, TableInfo.Column> _columnsGRNItems = new HashMap<String, TableInfo.Column>(28);
        _columnsGRNItems.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        _columnsGRNItems.put("truck_no", new TableInfo.Column("truck_no", "TEXT", false, 0));
        _columnsGRNItems.put("vat_packing_amt", new TableInfo.Column("vat_packing_amt", "TEXT", false, 0));
        _columnsGRNItems.put("vat_freight_tax_id", new TableInfo.Column("vat_freight_tax_id", "TEXT", false, 0));
        _columnsGRNItems.put("carryvehicleid", new TableInfo.Column("carryvehicleid", "TEXT", false, 0));
        _columnsGRNItems.put("partybill_no", new TableInfo.Column("partybill_no", "TEXT", false, 0));
        _columnsGRNItems.put("vat_freight_percentage", new TableInfo.Column("vat_freight_percentage", "TEXT", false, 0));
        _columnsGRNItems.put("packing_percantage", new TableInfo.Column("packing_percantage", "TEXT", false, 0));
        _columnsGRNItems.put("sel_veh_num", new TableInfo.Column("sel_veh_num", "TEXT", false, 0));
        _columnsGRNItems.put("grn_date", new TableInfo.Column("grn_date", "TEXT", false, 0));
        _columnsGRNItems.put("freight_type", new TableInfo.Column("freight_type", "TEXT", false, 0));
        _columnsGRNItems.put("manual_slip_no", new TableInfo.Column("manual_slip_no", "TEXT", false, 0));
        _columnsGRNItems.put("rec_location_name", new TableInfo.Column("rec_location_name", "TEXT", false, 0));
        _columnsGRNItems.put("vendor_name", new TableInfo.Column("vendor_name", "TEXT", false, 0));
        _columnsGRNItems.put("rec_by_name", new TableInfo.Column("rec_by_name", "TEXT", false, 0));
        _columnsGRNItems.put("supplier_id", new TableInfo.Column("supplier_id", "TEXT", false, 0));
        _columnsGRNItems.put("vat_packing_tax_id", new TableInfo.Column("vat_packing_tax_id", "TEXT", false, 0));
        _columnsGRNItems.put("rec_by", new TableInfo.Column("rec_by", "TEXT", false, 0));
        _columnsGRNItems.put("recd_from", new TableInfo.Column("recd_from", "TEXT", false, 0));
        _columnsGRNItems.put("vat_packing_percantage", new TableInfo.Column("vat_packing_percantage", "TEXT", false, 0));
        _columnsGRNItems.put("freight_amount", new TableInfo.Column("freight_amount", "TEXT", false, 0));
        _columnsGRNItems.put("location_id", new TableInfo.Column("location_id", "TEXT", false, 0));
        _columnsGRNItems.put("isselfcarryvehicle", new TableInfo.Column("isselfcarryvehicle", "TEXT", false, 0));
        _columnsGRNItems.put("cash_acc_id", new TableInfo.Column("cash_acc_id", "TEXT", false, 0));
        _columnsGRNItems.put("packing_charge_amt", new TableInfo.Column("packing_charge_amt", "TEXT", false, 0));
        _columnsGRNItems.put("partybill_amt", new TableInfo.Column("partybill_amt", "TEXT", false, 0));
        _columnsGRNItems.put("vat_freight_amount", new TableInfo.Column("vat_freight_amount", "TEXT", false, 0));
        _columnsGRNItems.put("bill_date", new TableInfo.Column("bill_date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGRNItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGRNItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGRNItems = new TableInfo("GRNItems", _columnsGRNItems, _foreignKeysGRNItems, _indicesGRNItems);
        final TableInfo _existingGRNItems = TableInfo.read(_db, "GRNItems");
        if (! _infoGRNItems.equals(_existingGRNItems)) {
          throw new IllegalStateException("Migration didn't properly handle GRNItems(com.melrarix.concorderp.beans.GRNItems).\n"
                  + " Expected:\n" + _infoGRNItems + "\n"
                  + " Found:\n" + _existingGRNItems);
        }
        final HashMap<String, TableInfo.Column> _columnsAppTaskList = new HashMap<String, TableInfo.Column>(4);
        _columnsAppTaskList.put("task_name", new TableInfo.Column("task_name", "TEXT", false, 0));
        _columnsAppTaskList.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        // priority is flagged notNull=true with key position 0, matching its NOT NULL declaration
        // in createAllTables.
        _columnsAppTaskList.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
        _columnsAppTaskList.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppTaskList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppTaskList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppTaskList = new TableInfo("AppTaskList", _columnsAppTaskList, _foreignKeysAppTaskList, _indicesAppTaskList);
        final TableInfo _existingAppTaskList = TableInfo.read(_db, "AppTaskList");
        if (! _infoAppTaskList.equals(_existingAppTaskList)) {
          throw new IllegalStateException("Migration didn't properly handle AppTaskList(com.melrarix.concorderp.beans.AppTaskList).\n"
                  + " Expected:\n" + _infoAppTaskList + "\n"
                  + " Found:\n" + _existingAppTaskList);
        }
        // Eighteen columns are expected for SelfAttendanceOfflineEntry; a migration that adds or
        // removes one without updating both this block and the CREATE statement will fail here.
        final HashMap<String, TableInfo.Column> _columnsSelfAttendanceOfflineEntry = new HashMap<String, TableInfo.Column>(18);
        _columnsSelfAttendanceOfflineEntry.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("deviceid", new TableInfo.Column("deviceid", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("main_url", new TableInfo.Column("main_url", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("employee_id", new TableInfo.Column("employee_id", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("muster_employee_id", new TableInfo.Column("muster_employee_id", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("generated_image_name", new TableInfo.Column("generated_image_name", "TEXT", false, 0));
        // server_image_sent and retry_count are the two non-key columns expected to be NOT NULL
        // INTEGER; a migration that adds them must give them a default or fill existing rows.
        _columnsSelfAttendanceOfflineEntry.put("server_image_sent", new TableInfo.Column("server_image_sent", "INTEGER", true, 0));
        _columnsSelfAttendanceOfflineEntry.put("back_blaze_setting", new TableInfo.Column("back_blaze_setting", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0));
        _columnsSelfAttendanceOfflineEntry.put("api_url", new TableInfo.Column("api_url", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("attendance_id", new TableInfo.Column("attendance_id", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("punch_app_id", new TableInfo.Column("punch_app_id", "TEXT", false, 0));
        _columnsSelfAttendanceOfflineEntry.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSelfAttendanceOfflineEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSelfAttendanceOfflineEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSelfAttendanceOfflineEntry = new TableInfo("SelfAttendanceOfflineEntry", _columnsSelfAttendanceOfflineEntry, _foreignKeysSelfAttendanceOfflineEntry, _indicesSelfAttendanceOfflineEntry);
        final TableInfo _existingSelfAttendanceOfflineEntry = TableInfo.read(_db, "SelfAttendanceOfflineEntry");
        if (! _infoSelfAttendanceOfflineEntry.equals(_existingSelfAttendanceOfflineEntry)) {
          throw new IllegalStateException("Migration didn't properly handle SelfAttendanceOfflineEntry(com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry).\n"
                  + " Expected:\n" + _infoSelfAttendanceOfflineEntry + "\n"
                  + " Found:\n" + _existingSelfAttendanceOfflineEntry);
        }
        // OneDayActivityLogItem is validated against three columns: two nullable TEXT fields and
        // the slNo key.
        final HashMap<String, TableInfo.Column> _columnsOneDayActivityLogItem = new HashMap<String, TableInfo.Column>(3);
        _columnsOneDayActivityLogItem.put("task_name", new TableInfo.Column("task_name", "TEXT", false, 0));
        _columnsOneDayActivityLogItem.put("task_time", new TableInfo.Column("task_time", "TEXT", false, 0));
        _columnsOneDayActivityLogItem.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOneDayActivityLogItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOneDayActivityLogItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOneDayActivityLogItem = new TableInfo("OneDayActivityLogItem", _columnsOneDayActivityLogItem, _foreignKeysOneDayActivityLogItem, _indicesOneDayActivityLogItem);
        final TableInfo _existingOneDayActivityLogItem = TableInfo.read(_db, "OneDayActivityLogItem");
        if (! _infoOneDayActivityLogItem.equals(_existingOneDayActivityLogItem)) {
          throw new IllegalStateException("Migration didn't properly handle OneDayActivityLogItem(com.melrarix.concorderp.beans.OneDayActivityLogItem).\n"
                  + " Expected:\n" + _infoOneDayActivityLogItem + "\n"
                  + " Found:\n" + _existingOneDayActivityLogItem);
        }
        // Eleven columns for GpsTrackingItem, all nullable TEXT apart from slNo; column names are
        // compared case-sensitively here, so IMEI and batteryPerc must keep their exact spelling.
        final HashMap<String, TableInfo.Column> _columnsGpsTrackingItem = new HashMap<String, TableInfo.Column>(11);
        _columnsGpsTrackingItem.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("activity", new TableInfo.Column("activity", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("date_time_stamp", new TableInfo.Column("date_time_stamp", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("client_id", new TableInfo.Column("client_id", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("datetime", new TableInfo.Column("datetime", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("IMEI", new TableInfo.Column("IMEI", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("batteryPerc", new TableInfo.Column("batteryPerc", "TEXT", false, 0));
        _columnsGpsTrackingItem.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsTrackingItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsTrackingItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGpsTrackingItem = new TableInfo("GpsTrackingItem", _columnsGpsTrackingItem, _foreignKeysGpsTrackingItem, _indicesGpsTrackingItem);
        final TableInfo _existingGpsTrackingItem = TableInfo.read(_db, "GpsTrackingItem");
        if (! _infoGpsTrackingItem.equals(_existingGpsTrackingItem)) {
          throw new IllegalStateException("Migration didn't properly handle GpsTrackingItem(com.melrarix.concorderp.beans.GpsTrackingItem).\n"
                  + " Expected:\n" + _infoGpsTrackingItem + "\n"
                  + " Found:\n" + _existingGpsTrackingItem);
        }
        // MusterEmpList expects the name, the id and slNo, mirroring the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsMusterEmpList = new HashMap<String, TableInfo.Column>(3);
        _columnsMusterEmpList.put("muster_employee_name", new TableInfo.Column("muster_employee_name", "TEXT", false, 0));
        _columnsMusterEmpList.put("muster_employee_id", new TableInfo.Column("muster_employee_id", "TEXT", false, 0));
        _columnsMusterEmpList.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusterEmpList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusterEmpList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusterEmpList = new TableInfo("MusterEmpList", _columnsMusterEmpList, _foreignKeysMusterEmpList, _indicesMusterEmpList);
        final TableInfo _existingMusterEmpList = TableInfo.read(_db, "MusterEmpList");
        if (! _infoMusterEmpList.equals(_existingMusterEmpList)) {
          throw new IllegalStateException("Migration didn't properly handle MusterEmpList(com.melrarix.concorderp.beans.MusterEmpList).\n"
                  + " Expected:\n" + _infoMusterEmpList + "\n"
                  + " Found:\n" + _existingMusterEmpList);
        }
        // The table name is spelled ExpenseEntryAcountDetails in every place it is used: CREATE,
        // DROP, validation, the tracker and clearAllTables. Any rename has to change all of them
        // together.
        final HashMap<String, TableInfo.Column> _columnsExpenseEntryAcountDetails = new HashMap<String, TableInfo.Column>(8);
        _columnsExpenseEntryAcountDetails.put("seid", new TableInfo.Column("seid", "TEXT", false, 0));
        _columnsExpenseEntryAcountDetails.put("account_id", new TableInfo.Column("account_id", "TEXT", false, 0));
        _columnsExpenseEntryAcountDetails.put("expenseAmount", new TableInfo.Column("expenseAmount", "TEXT", false, 0));
        _columnsExpenseEntryAcountDetails.put("site_id", new TableInfo.Column("site_id", "TEXT", false, 0));
        _columnsExpenseEntryAcountDetails.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
        _columnsExpenseEntryAcountDetails.put("Remarks", new TableInfo.Column("Remarks", "TEXT", false, 0));
        _columnsExpenseEntryAcountDetails.put("AttachmentID", new TableInfo.Column("AttachmentID", "TEXT", false, 0));
        _columnsExpenseEntryAcountDetails.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExpenseEntryAcountDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExpenseEntryAcountDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExpenseEntryAcountDetails = new TableInfo("ExpenseEntryAcountDetails", _columnsExpenseEntryAcountDetails, _foreignKeysExpenseEntryAcountDetails, _indicesExpenseEntryAcountDetails);
        final TableInfo _existingExpenseEntryAcountDetails = TableInfo.read(_db, "ExpenseEntryAcountDetails");
        if (! _infoExpenseEntryAcountDetails.equals(_existingExpenseEntryAcountDetails)) {
          throw new IllegalStateException("Migration didn't properly handle ExpenseEntryAcountDetails(com.melrarix.concorderp.beans.ExpenseEntryAcountDetails).\n"
                  + " Expected:\n" + _infoExpenseEntryAcountDetails + "\n"
                  + " Found:\n" + _existingExpenseEntryAcountDetails);
        }
        // EmpList follows the same three-column layout as MusterEmpList, with different column
        // names.
        final HashMap<String, TableInfo.Column> _columnsEmpList = new HashMap<String, TableInfo.Column>(3);
        _columnsEmpList.put("employee_name", new TableInfo.Column("employee_name", "TEXT", false, 0));
        _columnsEmpList.put("employee_id", new TableInfo.Column("employee_id", "TEXT", false, 0));
        _columnsEmpList.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmpList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmpList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmpList = new TableInfo("EmpList", _columnsEmpList, _foreignKeysEmpList, _indicesEmpList);
        final TableInfo _existingEmpList = TableInfo.read(_db, "EmpList");
        if (! _infoEmpList.equals(_existingEmpList)) {
          throw new IllegalStateException("Migration didn't properly handle EmpList(com.melrarix.concorderp.beans.EmpList).\n"
                  + " Expected:\n" + _infoEmpList + "\n"
                  + " Found:\n" + _existingEmpList);
        }
        // Twelve columns for MusterAttendanceOfflineEntry; unlike the self-attendance table it has
        // no NOT NULL integer columns besides slNo.
        final HashMap<String, TableInfo.Column> _columnsMusterAttendanceOfflineEntry = new HashMap<String, TableInfo.Column>(12);
        _columnsMusterAttendanceOfflineEntry.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("deviceid", new TableInfo.Column("deviceid", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("main_url", new TableInfo.Column("main_url", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("muster_employee_id", new TableInfo.Column("muster_employee_id", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("attendance_id", new TableInfo.Column("attendance_id", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("punch_app_id", new TableInfo.Column("punch_app_id", "TEXT", false, 0));
        _columnsMusterAttendanceOfflineEntry.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusterAttendanceOfflineEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusterAttendanceOfflineEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusterAttendanceOfflineEntry = new TableInfo("MusterAttendanceOfflineEntry", _columnsMusterAttendanceOfflineEntry, _foreignKeysMusterAttendanceOfflineEntry, _indicesMusterAttendanceOfflineEntry);
        final TableInfo _existingMusterAttendanceOfflineEntry = TableInfo.read(_db, "MusterAttendanceOfflineEntry");
        if (! _infoMusterAttendanceOfflineEntry.equals(_existingMusterAttendanceOfflineEntry)) {
          throw new IllegalStateException("Migration didn't properly handle MusterAttendanceOfflineEntry(com.melrarix.concorderp.beans.MusterAttendanceOfflineEntry).\n"
                  + " Expected:\n" + _infoMusterAttendanceOfflineEntry + "\n"
                  + " Found:\n" + _existingMusterAttendanceOfflineEntry);
        }
      }
    }, "dd071d078e325671c42f6b09dbfe17d7", "4b893eeca40009f307152a37b465f42e");
    // The helper configuration reuses the context and file name from the builder's configuration;
    // a null name gives an in-memory database, following the framework's open-helper convention.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, so the same delegate works with whatever SQLite
    // implementation the application supplied.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Creates the tracker that DAO observers rely on to learn which tables changed.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no shadow tables for full-text search and no views are declared, so
    // only the base tables listed below are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Table names passed here must match the created tables; a table left out of this list would
    // never notify observers of its changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DirectGRNOfflineEntry","GRNItems","AppTaskList","SelfAttendanceOfflineEntry","OneDayActivityLogItem","GpsTrackingItem","MusterEmpList","ExpenseEntryAcountDetails","EmpList","MusterAttendanceOfflineEntry");
  }

  // Empties every table in one transaction, so either all ten are cleared or, if a statement
  // throws, none are.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // because the deletes and VACUUM can block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Starting the transaction through the RoomDatabase rather than the raw connection lets
      // Room's invalidation tracker see the changes when the transaction ends.
      super.beginTransaction();
      // No foreign keys link these tables, so the delete order carries no constraint; DELETE also
      // leaves SQLite's AUTOINCREMENT counters alone, so new slNo values keep counting up from
      // before the clear.
      _db.execSQL("DELETE FROM `DirectGRNOfflineEntry`");
      _db.execSQL("DELETE FROM `GRNItems`");
      _db.execSQL("DELETE FROM `AppTaskList`");
      _db.execSQL("DELETE FROM `SelfAttendanceOfflineEntry`");
      _db.execSQL("DELETE FROM `OneDayActivityLogItem`");
      _db.execSQL("DELETE FROM `GpsTrackingItem`");
      _db.execSQL("DELETE FROM `MusterEmpList`");
      _db.execSQL("DELETE FROM `ExpenseEntryAcountDetails`");
      _db.execSQL("DELETE FROM `EmpList`");
      _db.execSQL("DELETE FROM `MusterAttendanceOfflineEntry`");
      // Marks success only after all ten deletes; if any execSQL throws, this is skipped and
      // endTransaction rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even on failure so the transaction is always closed, committing or rolling back
      // depending on whether it was marked successful.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletions reach the main database file;
      // the returned cursor is closed immediately because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction in SQLite, so it is skipped when the caller already
      // had one open, for example when clearAllTables is nested in an outer transaction.
      if (!_db.inTransaction()) {
        // Rebuilds the file to reclaim the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Each DAO getter below uses the same double-checked pattern: the unlocked read returns the
  // cached instance in the common case, and the lock is taken only while the field is still null.
  @Override
  public DirectGrnAccess directGrnAccess() {
    if (_directGrnAccess != null) {
      return _directGrnAccess;
    } else {
      // Locking on the database instance serializes first-time creation across all DAO getters,
      // since they share this one monitor.
      synchronized(this) {
        // Rechecked under the lock because another thread may have created the DAO between the
        // first check and acquiring the lock; without this, two instances could be built and one
        // returned briefly.
        if(_directGrnAccess == null) {
          // The DAO receives this database so its queries run through the shared open helper and
          // transactions.
          _directGrnAccess = new DirectGrnAccess_Impl(this);
        }
        return _directGrnAccess;
      }
    }
  }

  // Same lazy caching as directGrnAccess; note the getter name differs from the field's type name.
  @Override
  public DirectGrnItems directGrnItemsDao() {
    if (_directGrnItems != null) {
      return _directGrnItems;
    } else {
      synchronized(this) {
        if(_directGrnItems == null) {
          _directGrnItems = new DirectGrnItems_Impl(this);
        }
        return _directGrnItems;
      }
    }
  }

  // Returns one shared self-attendance DAO per database instance, created on first call.
  @Override
  public SelfAttendanceDao selfAttendanceDao() {
    if (_selfAttendanceDao != null) {
      return _selfAttendanceDao;
    } else {
      synchronized(this) {
        if(_selfAttendanceDao == null) {
          _selfAttendanceDao = new SelfAttendanceDao_Impl(this);
        }
        return _selfAttendanceDao;
      }
    }
  }

  // Returns one shared muster-attendance DAO, created on first call under the database lock.
  @Override
  public MusterAttendanceDao musterAttendanceDao() {
    if (_musterAttendanceDao != null) {
      return _musterAttendanceDao;
    } else {
      synchronized(this) {
        if(_musterAttendanceDao == null) {
          _musterAttendanceDao = new MusterAttendanceDao_Impl(this);
        }
        return _musterAttendanceDao;
      }
    }
  }

  // Returns one shared task-list DAO per database instance, created on first call.
  @Override
  public AppTaskListDao appTaskListDao() {
    if (_appTaskListDao != null) {
      return _appTaskListDao;
    } else {
      synchronized(this) {
        if(_appTaskListDao == null) {
          _appTaskListDao = new AppTaskListDao_Impl(this);
        }
        return _appTaskListDao;
      }
    }
  }

  // Returns one shared GPS DAO, created under the same lock on first call.
  @Override
  public GpsDataDao gpsDataDao() {
    if (_gpsDataDao != null) {
      return _gpsDataDao;
    } else {
      synchronized(this) {
        if(_gpsDataDao == null) {
          _gpsDataDao = new GpsDataDao_Impl(this);
        }
        return _gpsDataDao;
      }
    }
  }

  // Returns the log-list DAO; it is created at most once per database instance and later calls
  // skip the lock.
  @Override
  public LogListDao logListDao() {
    if (_logListDao != null) {
      return _logListDao;
    } else {
      synchronized(this) {
        if(_logListDao == null) {
          _logListDao = new LogListDao_Impl(this);
        }
        return _logListDao;
      }
    }
  }

  // Returns one shared muster employee-list DAO, created on first call.
  @Override
  public MusterEmpListDao musterEmpListDao() {
    if (_musterEmpListDao != null) {
      return _musterEmpListDao;
    } else {
      synchronized(this) {
        if(_musterEmpListDao == null) {
          _musterEmpListDao = new MusterEmpListDao_Impl(this);
        }
        return _musterEmpListDao;
      }
    }
  }

  // Returns one shared employee-list DAO per database instance, created on first call.
  @Override
  public EmpListDao empListDao() {
    if (_empListDao != null) {
      return _empListDao;
    } else {
      synchronized(this) {
        if(_empListDao == null) {
          _empListDao = new EmpListDao_Impl(this);
        }
        return _empListDao;
      }
    }
  }

  // Returns the expense DAO, built once under the shared lock and then served from the volatile
  // field.
  @Override
  public ExpenseEntryAccountDetailsDao expenseEntryAccountDetailsDao() {
    if (_expenseEntryAccountDetailsDao != null) {
      return _expenseEntryAccountDetailsDao;
    } else {
      synchronized(this) {
        if(_expenseEntryAccountDetailsDao == null) {
          _expenseEntryAccountDetailsDao = new ExpenseEntryAccountDetailsDao_Impl(this);
        }
        return _expenseEntryAccountDetailsDao;
      }
    }
  }
}
