package com.melrarix.concorderp.activities;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.adapters.OfflineMusterEmployeeRecyclerviewAdapter;
import com.melrarix.concorderp.beans.MusterAttendanceOfflineEntry;
import com.melrarix.concorderp.beans.MusterEmpList;
import com.melrarix.concorderp.database.OfflineEntries;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Muster attendance without a connection ("type" "muster"): picks a muster employee from the list
 * cached by the last online muster attendance (MusterEmpList), takes a photo and stores the punch
 * in MusterAttendanceOfflineEntry, whose text TextAttendanceSync sends to
 * offline_hrm_muster_attendance.php. Photo, listing and sync work as in OfflineAttendanceActivity.
 */
public class OfflineMusterAttendanceActivity extends OfflineAttendanceActivity implements OfflineMusterEmployeeRecyclerviewAdapter.OnItemClicked {

    @Override
    String getScreenTitle() {
        return "Offline Muster Attendance";
    }

    @Override
    boolean setEmployeeList(RecyclerView employees) {
        OfflineMusterEmployeeRecyclerviewAdapter adapter = new OfflineMusterEmployeeRecyclerviewAdapter(this);
        employees.setAdapter(adapter);
        adapter.updateList(OfflineEntries.getAppDatabase(getApplicationContext()).musterEmpListDao().getMusterList());
        return true;
    }

    @Override
    public void onClick(MusterEmpList item) {
        employeeId = item.muster_employee_id;
        capturePhoto(1);
    }

    @Override
    void savePunch(String imagePath, String[] location, String deviceId, String dateTime) {
        MusterAttendanceOfflineEntry entry = new MusterAttendanceOfflineEntry();
        entry.setAddress("");
        entry.setLatitude(location[0]);
        entry.setLongitude(location[1]);
        entry.setDeviceid(deviceId);
        entry.setUser_id(getUser_id());
        entry.setMain_url(getMain_url());
        entry.setMuster_employee_id(employeeId);
        entry.setImage_path(imagePath != null ? imagePath : "");
        entry.setDate_time(dateTime);
        OfflineEntries.getAppDatabase(getApplicationContext()).musterAttendanceDao().insertSingleItem(entry);
    }

    /**
     * A muster row keeps its place after its text is sent; the ids the server returned mark it sent.
     */
    @Override
    ArrayList<String> getEntryLines() {
        HashMap<String, String> names = new HashMap<>();
        for (MusterEmpList employee : OfflineEntries.getAppDatabase(getApplicationContext()).musterEmpListDao().getMusterList())
            names.put(employee.muster_employee_id, employee.getmuster_employee_name());
        ArrayList<String> lines = new ArrayList<>();
        for (MusterAttendanceOfflineEntry entry : OfflineEntries.getAppDatabase(getApplicationContext()).musterAttendanceDao().getInOutAttendaceData()) {
            lines.add(String.format("%s  %s  %s", entry.getDate_time(),
                    names.containsKey(entry.getMuster_employee_id()) ? names.get(entry.getMuster_employee_id()) : entry.getMuster_employee_id(),
                    entry.getPunch_app_id() == null ? "Waiting to sync" : "Sent"));
        }
        return lines;
    }
}
