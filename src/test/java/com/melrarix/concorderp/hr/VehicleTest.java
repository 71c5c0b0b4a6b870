package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.LiveVehicleActivity;
import com.melrarix.concorderp.activities.OnlineOfflineVehicles;
import com.melrarix.concorderp.activities.VehicleList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erpserver.ErpServer;

/** GPS vehicles: the online list (a fix today) and opening one for live tracking. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    ErpServer server;

    @Before
    public void start() throws Exception {
        server = ErpServer.start(0);
        Hr.login(server, "1", "12345");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void onlineVehiclesOpenLiveTracking() throws Exception {
        OnlineOfflineVehicles menu = Hr.open(OnlineOfflineVehicles.class);
        Hr.tap(menu.findViewById(R.id.offline_vehicles));
        VehicleList offline = Hr.open(VehicleList.class, Hr.started(menu, VehicleList.class));
        Hr.waitFor(() -> Hr.text(offline).contains("MH14CD5678"));
        assertEquals("Offline Vehicles", ((android.widget.TextView) offline.findViewById(R.id.online_offline_vehicles)).getText().toString());
        Screens.leave(offline);
        Hr.tap(menu.findViewById(R.id.online_vehicles));
        VehicleList list = Hr.open(VehicleList.class, Hr.started(menu, VehicleList.class));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertTrue(Hr.text(list).contains("MH12AB1234"));
        Hr.tap(Hr.row(rows, 0).findViewById(R.id.addpaymentrequisition));
        Intent live = Hr.started(list, LiveVehicleActivity.class);
        assertEquals("71", live.getStringExtra("machine_id"));
        // Without Play services the map never comes; the screen's own polling still shows the last fix.
        LiveVehicleActivity tracking = Hr.open(LiveVehicleActivity.class, live);
        Hr.waitFor(() -> "Highway Site A".equals(((android.widget.TextView) tracking.findViewById(R.id.address)).getText().toString()));
    }
}
