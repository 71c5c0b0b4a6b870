/*
 * Menu of three offline attendance screens. Each item starts its screen with a "type" extra. Self
 * and supervisor attendance share OfflineAttendanceActivity and differ only by that extra, while
 * muster attendance opens its own activity.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ListItemDrawerPages;

public class OfflineItemsActivity extends AppCompatActivity {

 /**
  * Views from activity_offline_items; each gets its own click listener in onCreate.
  */
 private ListItemDrawerPages self_attendance ,muster_attendance ,supervisor_attendance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_items);
        self_attendance = (ListItemDrawerPages) findViewById(R.id.self_attendance);
        muster_attendance = (ListItemDrawerPages) findViewById(R.id.muster_attendance);
        supervisor_attendance = (ListItemDrawerPages) findViewById(R.id.supervisor_attendance);
        self_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent ( OfflineItemsActivity.this,OfflineAttendanceActivity.class);
                // The receiving activity tells self from supervisor attendance by this "type"
                // value alone.
                intent.putExtra("type","self");
                startActivity(intent);
            }
        });

        muster_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent ( OfflineItemsActivity.this,OfflineMusterAttendanceActivity.class);
                intent.putExtra("type","muster");
                startActivity(intent);
            }
        });


        supervisor_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent ( OfflineItemsActivity.this,OfflineAttendanceActivity.class);
                intent.putExtra("type","supervisor");
                startActivity(intent);
            }
        });
    }
}
