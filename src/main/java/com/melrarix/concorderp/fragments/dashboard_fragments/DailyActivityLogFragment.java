/*
 * An activity (it extends CommonBaseActivity) that, on creation, lists daily activity log entries
 * from the local OfflineEntries database in a RecyclerView. The adapter is attached empty first
 * and then filled once with every row from getAllDailyLogs. That happens only when a database
 * handle exists and is open; otherwise the list stays empty.
 */
package com.melrarix.concorderp.fragments.dashboard_fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonBaseActivity;
import com.melrarix.concorderp.adapters.DailyLogRecyclerviewAdapter;
import com.melrarix.concorderp.beans.OneDayActivityLogItem;
import com.melrarix.concorderp.database.OfflineEntries;

import java.util.List;

public class DailyActivityLogFragment extends CommonBaseActivity {
    RecyclerView recyclerView;
    DailyLogRecyclerviewAdapter logAdapter;
    private OfflineEntries offlineEntries;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_daily_log);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // LinearLayoutManager with only a context lays rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        logAdapter = new DailyLogRecyclerviewAdapter();
        recyclerView.setAdapter(logAdapter);

        offlineEntries = OfflineEntries.getAppDatabase(this);

        // Guards against a null or closed database so the DAO is never queried on it; the list is
        // not reloaded later in this class.
        if (offlineEntries != null && offlineEntries.isOpen()) {
            List<OneDayActivityLogItem> list = offlineEntries.logListDao().getAllDailyLogs();
            logAdapter.updateList(list);
        }
    }
}
