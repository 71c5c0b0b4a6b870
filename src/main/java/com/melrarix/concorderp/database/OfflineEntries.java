/*
 * Room database holding the app's offline tables, one entity class per table, with a DAO for each
 * exposed through abstract getters that Room implements. Callers go through getAppDatabase, which
 * builds one process-wide instance on the first call and returns that same object afterwards.
 * Every DAO therefore works against the same database file, named OFFLINE_DATABASE.
 */
package com.melrarix.concorderp.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melrarix.concorderp.beans.AppTaskList;
import com.melrarix.concorderp.beans.DirectGRNOfflineEntry;
import com.melrarix.concorderp.beans.EmpList;
import com.melrarix.concorderp.beans.ExpenseEntryAcountDetails;
import com.melrarix.concorderp.beans.GRNItems;
import com.melrarix.concorderp.beans.GpsTrackingItem;
import com.melrarix.concorderp.beans.MusterAttendanceOfflineEntry;
import com.melrarix.concorderp.beans.MusterEmpList;
import com.melrarix.concorderp.beans.OneDayActivityLogItem;
import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;
import com.melrarix.concorderp.dao.AppTaskListDao;
import com.melrarix.concorderp.dao.DirectGrnAccess;
import com.melrarix.concorderp.dao.DirectGrnItems;
import com.melrarix.concorderp.dao.EmpListDao;
import com.melrarix.concorderp.dao.ExpenseEntryAccountDetailsDao;
import com.melrarix.concorderp.dao.GpsDataDao;
import com.melrarix.concorderp.dao.LogListDao;
import com.melrarix.concorderp.dao.MusterAttendanceDao;
import com.melrarix.concorderp.dao.MusterEmpListDao;
import com.melrarix.concorderp.dao.SelfAttendanceDao;

/**
 * Raising version without adding a migration triggers the destructive fallback set in
 * getAppDatabase. exportSchema false means Room writes no schema file at build time.
 */
@Database(entities =
        {  DirectGRNOfflineEntry.class,
                GRNItems.class,
                AppTaskList.class,
                SelfAttendanceOfflineEntry.class,
                OneDayActivityLogItem.class,
                GpsTrackingItem.class,
                MusterEmpList.class,
                ExpenseEntryAcountDetails.class,
                EmpList.class,
                MusterAttendanceOfflineEntry.class

        },
        exportSchema = false, version = 17)
public abstract class OfflineEntries extends RoomDatabase
{
    public abstract MusterAttendanceDao musterAttendanceDao();

    public abstract DirectGrnAccess directGrnAccess();

    public abstract DirectGrnItems directGrnItemsDao();

    public abstract AppTaskListDao appTaskListDao();

    public abstract SelfAttendanceDao selfAttendanceDao();

    public abstract LogListDao logListDao();

    public abstract GpsDataDao gpsDataDao();

    public abstract MusterEmpListDao musterEmpListDao();

    public abstract ExpenseEntryAccountDetailsDao expenseEntryAccountDetailsDao();

    public abstract EmpListDao empListDao();



    // Read and written only inside the synchronized getAppDatabase, so two threads calling it at
    // once cannot build two instances.
    private static OfflineEntries offlineEntries;

    /***
     *  Returns the shared database instance, creating it on first use.
     * @param context
     * @return
     */
    public static synchronized OfflineEntries getAppDatabase(final Context context)
    {
        if (offlineEntries == null)
        {
            // allowMainThreadQueries lets DAO calls run on the UI thread without Room's thread
            // check throwing. fallbackToDestructiveMigration drops and recreates every table when
            // the stored version differs from 17 and no migration covers the step, which discards
            // the offline entries already saved.
            offlineEntries = Room.databaseBuilder(context, OfflineEntries.class, "OFFLINE_DATABASE")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
        }
        // Later calls ignore their context argument and get back the instance built on the first
        // call.
        return offlineEntries;
    }
}
