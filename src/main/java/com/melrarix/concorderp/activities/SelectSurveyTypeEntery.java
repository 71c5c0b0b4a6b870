/*
 * Shows a survey header passed in by the calling screen (project, state, section, zone, landmark,
 * chainage, line type and date-time), stamps the current date and time, and lets the user start
 * one of two survey sheets. findView, called once from onCreate, binds the views, copies the
 * intent extras into both the labels and a params map, and wires two buttons. Each button opens
 * SurveyEntry with its own title, that map and the project id. When the intent has no project_id,
 * the map and the ids stay null and are passed on as null.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrarix.concorderp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Keeps only the params map and two ids as data; every other field is a view reference bound once
 * in findView.
 */
public class SelectSurveyTypeEntery extends CommonBaseActivity {

    TextView dateView;
    TextView date1View;
    TextView date2View;
    TextView timeView;
    TextView time1View;
    private TextView proname;
    private TextView projectName;
    private TextView datetime;
    private TextView landmarktext;
    private TextView landMark;
    private TextView zonenumber;
    private TextView zoneNo;
    private TextView section;
    private TextView sectionNo;
    private TextView stateName;
    private TextView state;
    private View view;
    private TextView chainage;
    private TextView chainNo;
    private TextView estimate;
    private TextView estimateNo;
    private TextView typeline;
    private TextView typeOfLine;
    /**
     * Request values handed to SurveyEntry under the "params" extra; built only when the intent
     * carries project_id.
     */
    HashMap<String,String> params;
    String projectId;
    String stateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_survey_type_entery);
        findView();
    }

    private void findView() {
        dateView = findViewById(R.id.date);
        date1View = findViewById(R.id.date1);
        date2View = findViewById(R.id.date2);
        timeView = findViewById(R.id.time);
        time1View = findViewById(R.id.time1);
        proname = findViewById(R.id.proname);
        projectName = findViewById(R.id.project_name);
        datetime = findViewById(R.id.datetime);
        landmarktext = findViewById(R.id.landmarktext);
        landMark = findViewById(R.id.land_mark);
        zonenumber = findViewById(R.id.zonenumber);
        zoneNo = findViewById(R.id.zone_no);
        section = findViewById(R.id.section);
        sectionNo = findViewById(R.id.section_no);
        view = findViewById(R.id.view);
        chainage = findViewById(R.id.chainage);
        chainNo = findViewById(R.id.chain_no);
        estimate = findViewById(R.id.estimate);
        estimateNo = findViewById(R.id.estimate_no);
        typeline = findViewById(R.id.typeline);
        typeOfLine = findViewById(R.id.type_of_line);
        state = findViewById(R.id.state);
        stateName = findViewById(R.id.state_name);
        // The current time is formatted in the device's default locale as day, short month and
        // year, a comma, then 12-hour time with an AM/PM marker. Splitting on the comma sends the
        // date part to both date views and the time part to both time views.
        String date = new SimpleDateFormat("dd MMM yyyy,hh:mm a").format(Calendar.getInstance().getTime());
        dateView.setText(date.split(",")[0]);
        date1View.setText(date.split(",")[0]);
        timeView.setText(date.split(",")[1]);
        time1View.setText(date.split(",")[1]);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Without project_id, params, projectId and stateId stay null and the header labels keep
        // their layout text.
        if(getIntent().hasExtra("project_id")){
            params = new HashMap<>();
            params.put("project_id",getIntent().getStringExtra("project_id"));
            params.put("state_id",getIntent().getStringExtra("state_id"));
            params.put("section_no",getIntent().getStringExtra("section_no"));
            params.put("zone_no",getIntent().getStringExtra("zone_no"));
            // Some keys are renamed for the request: the land_mark extra becomes landmark,
            // type_of_line becomes type_line and send_date becomes date.
            params.put("landmark",getIntent().getStringExtra("land_mark"));
            params.put("chainage_no",getIntent().getStringExtra("chainage_no"));
            params.put("type_line",getIntent().getStringExtra("type_of_line"));
            params.put("date",getIntent().getStringExtra("send_date"));
            // The financial-year id comes from stored preferences, not the intent; it is an empty
            // string if it was never saved.
            params.put("finyearid",getSharedPreferences().getString("lastfinyearid",""));
            projectName.setText(getIntent().getStringExtra("project"));
            landMark.setText(getIntent().getStringExtra("land_mark"));
            stateName.setText(getIntent().getStringExtra("state"));
            sectionNo.setText(getIntent().getStringExtra("section_no"));
            zoneNo.setText(getIntent().getStringExtra("zone_no"));
            chainNo.setText(getIntent().getStringExtra("chainage_no"));
            typeOfLine.setText(getIntent().getStringExtra("type_of_line"));
            // The label shows the caller's "datetime" extra, while the params carry "send_date",
            // so the two may differ.
            datetime.setText(getIntent().getStringExtra("datetime"));
            projectId = getIntent().getStringExtra("project_id");
            stateId = getIntent().getStringExtra("state_id");

        }
        // The two buttons differ only in the title they pass. HashMap is Serializable, so the
        // whole map travels as one extra, or as null when it was never built.
        findViewById(R.id.dismental).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectSurveyTypeEntery.this,SurveyEntry.class);
                intent.putExtra("title","Dismental Survey Sheet");
                intent.putExtra("params",params);
                intent.putExtra("project_id",projectId);
                startActivity(intent);
                // Replaces the default transition with a slide for the new screen.
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
        });
        findViewById(R.id.survey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectSurveyTypeEntery.this,SurveyEntry.class);
                intent.putExtra("title","Survey Sheet");
                intent.putExtra("params",params);
                intent.putExtra("project_id",projectId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
        });
    }

}
