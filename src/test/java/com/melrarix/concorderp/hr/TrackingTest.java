package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedListWithImage;
import com.melrarix.concorderp.activities.EmployeeRatingActivity;
import com.melrarix.concorderp.activities.MapActivityAddPath;
import com.melrarix.concorderp.activities.MapCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import erpserver.ErpServer;

/**
 * Path points ("Issue Reporting"), an employee's tracked day ("Employee Tracking") and a point or
 * path on the map. Google Maps needs Play services, which this host lacks: the map never comes, so
 * each test hands the screen a map whose engine side only records what the screen places on it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    ErpServer server;
    final List<LatLng> markers = new ArrayList<>();
    final List<LatLng> line = new ArrayList<>();
    Object clickListener;

    @Before
    public void start() throws Exception {
        server = ErpServer.start(0);
        Hr.login(server, "1", "12345");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A map engine that keeps the markers, the polyline and the map-click listener it is given. */
    @SuppressWarnings("unchecked")
    <T> T engine(Class<T> type) {
        InvocationHandler h = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] args) {
                if (m.getName().equals("addMarker")) markers.add(((MarkerOptions) args[0]).getPosition());
                if (m.getName().equals("addPolyline")) line.addAll(((PolylineOptions) args[0]).getPoints());
                if (m.getName().equals("setOnMapClickListener")) clickListener = args[0];
                Class<?> r = m.getReturnType();
                if (r.isInterface()) return engine(r);
                if (r == boolean.class) return false;
                if (r == int.class) return 0;
                return r == float.class ? (Object) 0f : null;
            }
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, h);
    }

    void giveMap(OnMapReadyCallback screen) throws Exception {
        for (Field f : CameraUpdateFactory.class.getDeclaredFields()) {
            if (f.getType() == ICameraUpdateFactoryDelegate.class) {
                f.setAccessible(true);
                f.set(null, engine(ICameraUpdateFactoryDelegate.class));
            }
        }
        screen.onMapReady(new GoogleMap(engine(IGoogleMapDelegate.class)));
    }

    void tapMap(double lat, double lng) throws Exception {
        Method click = clickListener.getClass().getMethod("onMapClick", LatLng.class);
        click.setAccessible(true);
        click.invoke(clickListener, new LatLng(lat, lng));
    }

    EmployeeRatingActivity trackedDay(String employee, int rows) throws Exception {
        EmployeeRatingActivity day = Hr.open(EmployeeRatingActivity.class, Hr.quickAction("Employee Tracking", EmployeeRatingActivity.class));
        Hr.pick(day, CommonSelectedListWithImage.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), employee));
        RecyclerView list = day.findViewById(R.id.recyclerview);
        Hr.waitFor(() -> list.getAdapter().getItemCount() == rows);
        return day;
    }

    @Test
    public void issueReportingDropsPathPointsThatMakeTheDay() throws Exception {
        MapActivityAddPath path = Hr.open(MapActivityAddPath.class, Hr.quickAction("Issue Reporting", MapActivityAddPath.class));
        giveMap(path);
        tapMap(18.5204, 73.8567);
        Hr.waitFor(() -> "Point added to path".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, server.db.all("gps_tracking").size());
        tapMap(18.5304, 73.8567);
        Hr.waitFor(() -> server.db.find("gps_tracking", "user_id", "1").size() == 2);
        assertEquals(new LatLng(18.5304, 73.8567), markers.get(1));
        assertEquals("18.5204", server.db.first("gps_tracking", "user_id", "1").getString("latitude"));

        // Her day: a stay at each point and the trip between them.
        EmployeeRatingActivity day = trackedDay("Asha Rao", 3);
        assertTrue(Hr.text(day).contains("Travelled 1.1 km"));
    }

    @Test
    public void aTrackedTripAndStayOpenOnTheMap() throws Exception {
        EmployeeRatingActivity day = trackedDay("Meena Shah", 3);
        String shown = Hr.text(day);
        assertTrue(shown, shown.contains("09:00-09:40") && shown.contains("Travelled 12.5 km") && shown.contains("10:40-11:30"));
        RecyclerView list = day.findViewById(R.id.recyclerview);

        Hr.row(list, 1).performClick();
        MapCheckActivity trip = Hr.open(MapCheckActivity.class, Hr.started(day, MapCheckActivity.class));
        giveMap(trip);
        assertEquals(new LatLng(18.53105, 73.8448), markers.get(0));
        assertEquals(new LatLng(18.6298, 73.7997), markers.get(1));
        assertTrue(line.contains(new LatLng(18.56, 73.84)));
        assertTrue(((TextView) trip.findViewById(R.id.to_time)).getText().toString().endsWith(" 10:40"));

        markers.clear();
        Hr.row(list, 0).performClick();
        Intent stay = Hr.started(day, MapCheckActivity.class);
        assertEquals("single", stay.getStringExtra("type"));
        giveMap(Hr.open(MapCheckActivity.class, stay));
        assertEquals(Collections.singletonList(new LatLng(18.531, 73.8446)), markers);
    }

    @Test
    public void aDayWithoutTrackingShowsNothing() throws Exception {
        EmployeeRatingActivity day = trackedDay("Asha Rao", 0);
        Hr.waitFor(() -> "No tracking data found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(day.findViewById(R.id.no_records_available).isShown());
    }
}
