/*
 * Opens the visitor dashboard and writes the current date and time into two pairs of text views.
 * Taps are routed to the visitor entry flow in EnterMobileNumberActivity or to VisitorList.
 * Forward navigation uses the slide_from_left/slide_to_right pair, and onBackPressed plays
 * slide_from_right/slide_to_left, so leaving mirrors arriving.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrarix.concorderp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VisitorDashBoard extends AppCompatActivity {

    TextView dateText,date1Text;
    TextView timeText,time1Text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_dash_board2);

        // Both pairs are filled once in onCreate and are not updated while the screen stays open.
        dateText = findViewById(R.id.date);
        date1Text = findViewById(R.id.date1);
        timeText = findViewById(R.id.time);
        time1Text = findViewById(R.id.time1);

        // The date holds a month abbreviation, and the time holds the 12-hour time with its
        // AM/PM marker. Both come from the default locale, so each is formatted on its own.
        String def_format = "ddMMMyyyy";
        String time_format = "hh:mma";

        // Both strings are formatted from this single Date, so the date and time shown always
        // agree, even across midnight.
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(def_format);
        String currentDate = dateFormat.format(now);
        // hh:mma puts no space before the marker, so five past nine in the evening reads
        // "09:05PM".
        String currentTime = new SimpleDateFormat(time_format).format(now);

        dateText.setText(currentDate);
        timeText.setText(currentTime);

        time1Text.setText(currentTime);
        date1Text.setText(currentDate);


        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.visitor_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VisitorDashBoard.this,EnterMobileNumberActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
        });

        findViewById(R.id.visitor_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VisitorDashBoard.this,VisitorList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reversed slide pair makes the dashboard leave in the opposite direction to the
        // screens it opens.
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    }
}
