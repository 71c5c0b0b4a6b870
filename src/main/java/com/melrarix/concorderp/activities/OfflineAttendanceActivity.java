package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.OfflineSupervisorRecyclerviewAdapter;
import com.melrarix.concorderp.beans.EmpList;
import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.works.ImagesAttendanceSync;
import com.melrarix.concorderp.works.TextAttendanceSync;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Attendance without a connection, opened from OfflineItemsActivity with "type" "self" or
 * "supervisor". Self punches the user; supervisor picks an employee from the list cached by the
 * last online supervisor attendance (EmpList). Each punch takes a photo, is stored in
 * SelfAttendanceOfflineEntry like AttendanceActivity's offline punch, and queues
 * TextAttendanceSync then ImagesAttendanceSync, which wait for a network. The saved punches of
 * this type are listed until the sync removes them; Sync queues the workers again.
 */
public class OfflineAttendanceActivity extends CommonBaseActivity implements OfflineSupervisorRecyclerviewAdapter.OnItemClicked {
    static final int CAPTURE_IMAGE = 100;
    String type;
    /** The employee being punched; null for a self punch. */
    String employeeId;
    ListView entriesList;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initWithLayout(savedInstanceState, R.layout.activity_offline_attendance_entries);
        type = getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "self";
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getScreenTitle());
        entriesList = findViewById(R.id.entries);

        RecyclerView employees = findViewById(R.id.employees);
        employees.setLayoutManager(new LinearLayoutManager(this));
        if (setEmployeeList(employees)) {
            findViewById(R.id.punch).setVisibility(View.GONE);
        } else {
            employees.setVisibility(View.GONE);
            findViewById(R.id.punch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    employeeId = null;
                    capturePhoto(0);
                }
            });
        }
        findViewById(R.id.sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncEntries();
                Toast.makeText(OfflineAttendanceActivity.this, "Saved punches will be sent when the network is available", Toast.LENGTH_SHORT).show();
            }
        });
        showEntries();
    }

    String getScreenTitle() {
        return type.equalsIgnoreCase("supervisor") ? "Offline Supervisor Attendance" : "Offline Self Attendance";
    }

    /**
     * Fills the employee picker and returns true when this type punches other people.
     */
    boolean setEmployeeList(RecyclerView employees) {
        if (!type.equalsIgnoreCase("supervisor"))
            return false;
        OfflineSupervisorRecyclerviewAdapter adapter = new OfflineSupervisorRecyclerviewAdapter(this);
        employees.setAdapter(adapter);
        adapter.updateList(OfflineEntries.getAppDatabase(getApplicationContext()).empListDao().getEmpList());
        return true;
    }

    @Override
    public void onClick(EmpList item) {
        employeeId = item.employee_id;
        // A photo of another person is taken with facing 1, as in AttendanceActivity.
        capturePhoto(1);
    }

    void capturePhoto(int cameraFacing) {
        Intent intent = new Intent(this, CaptureImageActivity.class);
        intent.putExtra("CAMERA_FACING", cameraFacing);
        intent.putExtra("crop", false);
        intent.putExtra("flip_image", true);
        startActivityForResult(intent, CAPTURE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_IMAGE && resultCode == RESULT_OK && data != null) {
            savePunch(data.getStringExtra("file_path"), lastKnownLocation(), readDeviceId(),
                    getUi_date_format("yyyy-MM-dd HH:mm").format(new Date()));
            showEntries();
            syncEntries();
            Toast.makeText(this, "Attendance punched. Syncing data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The row is shaped as AttendanceActivity's offline punch: no ids yet, local time to the
     * minute, and the offline punch endpoint.
     */
    void savePunch(String imagePath, String[] location, String deviceId, String dateTime) {
        SelfAttendanceOfflineEntry entry = new SelfAttendanceOfflineEntry();
        entry.setAddress("");
        entry.setLatitude(location[0]);
        entry.setLongitude(location[1]);
        entry.setDeviceid(deviceId);
        entry.setUser_id(getUser_id());
        entry.setMain_url(getMain_url());
        entry.setEmployee_id(employeeId);
        entry.setApi_url(getMain_url() + "/app/offline_hrm_attend_punch.php");
        entry.setImage_path(imagePath != null ? imagePath : "");
        entry.setDate_time(dateTime);
        OfflineEntries.getAppDatabase(getApplicationContext()).selfAttendanceDao().insertSingleItem(entry);
    }

    /**
     * One line per saved punch of this type, e.g. "2024-05-02 09:15  Ramesh  Waiting to sync".
     * Muster punches kept in the same table belong to neither type.
     */
    ArrayList<String> getEntryLines() {
        HashMap<String, String> names = new HashMap<>();
        for (EmpList employee : OfflineEntries.getAppDatabase(getApplicationContext()).empListDao().getEmpList())
            names.put(employee.employee_id, employee.getmuster_employee_name());
        ArrayList<String> lines = new ArrayList<>();
        for (SelfAttendanceOfflineEntry entry : OfflineEntries.getAppDatabase(getApplicationContext()).selfAttendanceDao().getAttendanceOfflineData()) {
            if (entry.getMuster_employee_id() != null || (entry.getEmployee_id() != null) != type.equalsIgnoreCase("supervisor"))
                continue;
            // The text is sent first and gives the row its punch_app_id; the row is deleted once
            // the photo is uploaded too.
            lines.add(String.format("%s  %s  %s", entry.getDate_time(),
                    entry.getEmployee_id() == null ? "Self" : names.containsKey(entry.getEmployee_id()) ? names.get(entry.getEmployee_id()) : entry.getEmployee_id(),
                    entry.getPunch_app_id() == null ? "Waiting to sync" : "Photo waiting to sync"));
        }
        return lines;
    }

    void showEntries() {
        entriesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getEntryLines()));
    }

    /**
     * Same chain as AttendanceActivity's offline punch: the text worker, then the photo worker,
     * both waiting for any network. REPLACE restarts a chain still waiting; stored rows stay.
     */
    void syncEntries() {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest textAttendanceSync = new OneTimeWorkRequest.Builder(TextAttendanceSync.class).addTag("offlineAttendace").setConstraints(constraints).build();
        OneTimeWorkRequest imagesAttendanceSync = new OneTimeWorkRequest.Builder(ImagesAttendanceSync.class).addTag("offlineAttendaceImages").setInitialDelay(1, TimeUnit.SECONDS).setConstraints(constraints).build();
        WorkManager.getInstance(getApplicationContext()).beginUniqueWork("offlineAttendace", ExistingWorkPolicy.REPLACE, textAttendanceSync).then(imagesAttendanceSync).enqueue();
    }

    /**
     * The last fix any enabled provider still holds, as {latitude, longitude}; "0.0" each when
     * there is none or location permission is missing.
     */
    String[] lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null)
                    return new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())};
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return new String[]{"0.0", "0.0"};
    }

    /**
     * Same order as AttendanceActivity: a usable serial number, else the IMEI, else the build
     * fingerprint.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    String readDeviceId() {
        String deviceId = null;
        try {
            deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (Build.SERIAL != null && !Build.UNKNOWN.equalsIgnoreCase(Build.SERIAL) && !"Android".equalsIgnoreCase(Build.SERIAL) && !TextUtils.isEmpty(Build.SERIAL))
            return Build.SERIAL;
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        return !TextUtils.isEmpty(Build.FINGERPRINT) ? Build.FINGERPRINT : "00000000000";
    }
}
