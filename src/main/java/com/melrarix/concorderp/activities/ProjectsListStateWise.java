/*
 * Collects the state, project, section and location details for one survey entry and passes them
 * to the next screen. On create, the views are bound, the session values and dates are loaded, and
 * a "bill" flag makes the extra floor/poll/line-number row visible. Tapping the state, project or
 * section field opens CommonSelectedList for a result with request code 100, 200 or 300.
 * onActivityResult then stores the chosen name and id in fields that later become outgoing extras.
 * The section can also be typed in through a dialog. Save reads every field, checks the required
 * ones, and opens SelectSurveyTypeEntery when the flag is "survey" and BillOfQuantityOfSurvey in
 * every other case.
 */
package com.melrarix.concorderp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ProjectsListStateWise extends CommonBaseActivity implements View.OnClickListener {
    String simpleClassName = this.getClass().getSimpleName();

    private RelativeLayout top;
    private LinearLayout backicon;
    private TextView save;
    private LinearLayout workClick;
    private LinearLayout container;
    private EditText state_name;
    private LinearLayout selectProject;
    private EditText projectName;
    private TextView dateTime;
    private TextView add_section;
    private EditText sectionNo;
    private EditText zoneNo;
    private EditText landMark;
    private EditText chainageNo;
    private EditText typeOfLine;
    /**
     * The ids are set only in onActivityResult. The names are set there too, and are set again
     * from the text fields each time save is pressed.
     */
    String selectedStateName, selectedStateId;
    String selectedProjectName, selectedProjectId;
    /**
     * selectedSectionId is filled only by a result for request code 300. Typing a section through
     * the add-section dialog leaves it unchanged.
     */
    String selectedSectionNo, selectedSectionId;
    String selectedZoneNo;
    /**
     * Both values are taken once in findViews, so they hold the time the screen was created, not
     * the time save is pressed. currentDate is day/month/year for display and the "datetime"
     * extra. sendDateTime is year-month-day with a 24-hour time for the "send_date" extra.
     */
    String currentDate,sendDateTime;
    String  landMarkText;
    String  chainageText;
    String  typeOfLineText;
    String token,userId;
    String baseUrl;
    private LinearLayout linear;
    private EditText floorNo;
    private EditText pollNo;
    private EditText txt_lineno;
    private EditText estimateNo;
    /**
     * Null when the launching intent has no "flag" extra. In that case save takes the bill branch,
     * because only an exact "survey" match (ignoring case) selects the survey screen.
     */
    String flag;
    String floorText;
    String pollText;
    String lineNoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects_list_state_wise);
        findViews();

        // Only a "bill" flag shows the floor/poll/line-number row. Any other value leaves that row
        // as the layout declares it, but its fields are still read and sent on save.
        if (getIntent().hasExtra("flag")
        ) {
            flag = getIntent().getStringExtra("flag");

            if (flag.equalsIgnoreCase("bill")) {
                linear.setVisibility(View.VISIBLE);
            }
        }

    }


    private void findViews() {
    // The base URL, token and user id are loaded here because every picker request built in
    // onClick uses them. findViews must therefore run before any click can happen.
    baseUrl = ((MyApplicationClass) getApplication()).getMain_url();
    token = getSharedPreferences().getString("token", "");
       userId = ((MyApplicationClass)getApplication()).getUser_id();
        top = (RelativeLayout) findViewById(R.id.top);
        backicon = (LinearLayout) findViewById(R.id.backicon);
        workClick = (LinearLayout) findViewById(R.id.work_click);
        container = (LinearLayout) findViewById(R.id.container);
        state_name = (EditText) findViewById(R.id.state_name);
        selectProject = (LinearLayout) findViewById(R.id.select_project);
        projectName = (EditText) findViewById(R.id.project_name);
        dateTime = (TextView) findViewById(R.id.date_time);
        add_section = (TextView) findViewById(R.id.add_section);
        sectionNo = (EditText) findViewById(R.id.section_no);
        zoneNo = (EditText) findViewById(R.id.zone_no);
        landMark = (EditText) findViewById(R.id.land_mark);
        chainageNo = (EditText) findViewById(R.id.chainage_no);
        typeOfLine = (EditText) findViewById(R.id.type_of_line);
        linear = (LinearLayout) findViewById(R.id.linear);
        floorNo = (EditText) findViewById(R.id.floor_no);
        pollNo = (EditText) findViewById(R.id.poll_no);
        txt_lineno = (EditText) findViewById(R.id.txt_lineno);


        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
        workClick.setOnClickListener(this);
        state_name.setOnClickListener(this);
        selectProject.setOnClickListener(this);
        projectName.setOnClickListener(this);
        add_section.setOnClickListener(this);
        sectionNo.setOnClickListener(this);
        // The back icon has its own listener, so the shared onClick never has to handle it.
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The date patterns decide the exact strings the next screens receive. The pattern with a
        // space is the one sent to the server side.
        currentDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        sendDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        // This console line uses a 12-hour "hh" pattern, so it can differ from sendDateTime after
        // midday. It is only printed and never stored.
        System.out.println("Date --- "+new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(Calendar.getInstance().getTime()));
        // currentDate has no space in it, so the split keeps the whole string and the label shows
        // the full day/month/year.
        dateTime.setText(currentDate.split(" ")[0]);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {

            // The constant comes first so that a null flag gives false instead of throwing.
            if ("survey".equalsIgnoreCase(flag)) {


                        // The fields are read at save time so that text typed by hand replaces
                        // values from earlier picker results before validation.
                        selectedStateName = state_name.getText().toString();
                selectedProjectName = projectName.getText().toString();
                selectedSectionNo = sectionNo.getText().toString();
                selectedZoneNo = zoneNo.getText().toString();
                landMarkText = landMark.getText().toString();
                chainageText = chainageNo.getText().toString();
                typeOfLineText = typeOfLine.getText().toString();
                floorText = floorNo.getText().toString();
                pollText = pollNo.getText().toString();
                lineNoText = txt_lineno.getText().toString();

            if (validateFields()) {
                // The survey screen gets the same extras as the bill screen. Only the order in
                // which they are put differs.
                Intent toNext = new Intent(this, SelectSurveyTypeEntery.class);
                toNext.putExtra("project_id", selectedProjectId);
                toNext.putExtra("state_id", selectedStateId);
                toNext.putExtra("state", selectedStateName);
                toNext.putExtra("project", selectedProjectName);
                toNext.putExtra("section_no", selectedSectionNo);
                toNext.putExtra("zone_no", selectedZoneNo);
                toNext.putExtra("land_mark", landMarkText);
                toNext.putExtra("chainage_no", chainageText);
                toNext.putExtra("type_of_line", typeOfLineText);
                toNext.putExtra("datetime", currentDate);
                toNext.putExtra("send_date", sendDateTime);
                toNext.putExtra("poll", pollText);
                toNext.putExtra("floor", floorText);
                toNext.putExtra("txt_lineno", lineNoText);



                startActivity(toNext);
            }
        } else {

                selectedStateName = state_name.getText().toString();
                selectedProjectName = projectName.getText().toString();
                selectedSectionNo = sectionNo.getText().toString();
                selectedZoneNo = zoneNo.getText().toString();
                landMarkText = landMark.getText().toString();
                chainageText = chainageNo.getText().toString();
                typeOfLineText = typeOfLine.getText().toString();
                floorText = floorNo.getText().toString();
                pollText = pollNo.getText().toString();
                lineNoText = txt_lineno.getText().toString();

                if (validateFields()) {
                    Intent toNext = new Intent(this, BillOfQuantityOfSurvey.class);
                    toNext.putExtra("project_id", selectedProjectId);
                    toNext.putExtra("state_id", selectedStateId);
                    toNext.putExtra("state", selectedStateName);
                    toNext.putExtra("project", selectedProjectName);
                    toNext.putExtra("section_no", selectedSectionNo);
                    toNext.putExtra("zone_no", selectedZoneNo);
                    toNext.putExtra("land_mark", landMarkText);
                    toNext.putExtra("chainage_no", chainageText);
                    toNext.putExtra("type_of_line", typeOfLineText);
                    toNext.putExtra("datetime", currentDate);
                    toNext.putExtra("poll", pollText);
                    toNext.putExtra("floor", floorText);
                    toNext.putExtra("txt_lineno", lineNoText);
                    toNext.putExtra("send_date", sendDateTime);
                    startActivity(toNext);
                }
            }
        }
        // The dialog is an alternative to the section picker and lets the user type a section
        // number directly.
        if (view.getId() == R.id.add_section) {
            showAlertDialog();
        }
        // The id_key and id_name values match the extra names read back for request code 100 in
        // onActivityResult. If either side changes, the other must change with it.
        if (view.getId() == R.id.state_name){
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id",(userId!=null?userId:""));
            // The token is read from preferences again on each tap and written back to the field,
            // so a token refreshed elsewhere is picked up.
            params.put("token", token = getSharedPreferences().getString("token", ""));

            Intent intent =new Intent(ProjectsListStateWise.this,CommonSelectedList.class);
            intent.putExtra("api",baseUrl+"/app/api.php?s=get_state");
            intent.putExtra("params",params);
            intent.putExtra("id_key","state_id");
            intent.putExtra("ismulti",false);
            intent.putExtra("id_name","state_name");
            intent.putExtra("title","Select State");
            startActivityForResult(intent,100);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }

        // The project list is filtered by state_id. If no state has been picked, the request goes
        // out with an empty state_id, because nothing checks for one here.
        if (view.getId() == R.id.project_name){
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id",(userId!=null?userId:""));
            params.put("state_id",(selectedStateId!=null?selectedStateId:""));
            params.put("token", token = getSharedPreferences().getString("token", ""));

            Intent intent =new Intent(ProjectsListStateWise.this,CommonSelectedList.class);
            intent.putExtra("api",baseUrl+"/app/api.php?s=get_project");
            intent.putExtra("params",params);
            intent.putExtra("id_key","servey_item_master_id");
            intent.putExtra("ismulti",false);
            intent.putExtra("id_name","servey_name");
            intent.putExtra("title","Select Project");
            startActivityForResult(intent,200);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }

        // A project name is required before the section list can open. The name can come from a
        // picker result or from the text read on an earlier save.
        if (view.getId() == R.id.section_no){
            if (selectedProjectName!=null && !TextUtils.isEmpty(selectedProjectName)){
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id",(userId!=null?userId:""));
                // project_id can still be empty if the name was only typed and never picked,
                // because the id is set by result code 200 alone.
                params.put("project_id",(selectedProjectId!=null?selectedProjectId:""));
                params.put("token", token = getSharedPreferences().getString("token", ""));

                Intent intent =new Intent(ProjectsListStateWise.this,CommonSelectedList.class);
                intent.putExtra("api",baseUrl+"/app/api.php?s=get_section");
                intent.putExtra("params",params);
                intent.putExtra("id_key","energy_servey_id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","section");
                intent.putExtra("title","Select Section");
                startActivityForResult(intent,300);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

            }else {
                showSnakBar("First Select Project Name");
            }


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code updates only its own pair of fields. A cancelled picker or missing
        // data leaves the previous selection in place.
        if (resultCode == RESULT_OK && requestCode==100 && data!=null){
            selectedStateName=data.getStringExtra("state_name");
            selectedStateId=data.getStringExtra("state_id");
            state_name.setText(selectedStateName);
        }

        if (resultCode == RESULT_OK && requestCode==200 && data!=null){
            selectedProjectName=data.getStringExtra("servey_name");
            selectedProjectId=data.getStringExtra("servey_item_master_id");
            projectName.setText(selectedProjectName);
        }

        if (resultCode == RESULT_OK && requestCode==300 && data!=null){
            selectedSectionNo=data.getStringExtra("section");
            selectedSectionId=data.getStringExtra("energy_servey_id");
            sectionNo.setText(selectedSectionNo);
        }

    }
    public void showSnakBar(String msg) {
        // The snackbar is attached to the activity's content root, so it shows whatever layout is
        // visible.
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Fields are checked in a fixed order, and only the message for the first missing one is
     * shown. The non-short-circuit | still evaluates isEmpty on a null, but TextUtils.isEmpty
     * returns true for null, so nothing throws. Floor, poll and line number are never checked, so
     * they can be sent empty.
     */
    private boolean validateFields() {

        if (selectedStateName == null | TextUtils.isEmpty(selectedStateName)) {
            showSnakBar("Please Select State");
            return false;
        }else if (selectedProjectName == null | TextUtils.isEmpty(selectedProjectName)) {
            showSnakBar("Please Select Project Name");
            return false;
        }else if (selectedSectionNo == null | TextUtils.isEmpty(selectedSectionNo)) {
            showSnakBar("Please Select Section No");
            return false;
        }else if (selectedZoneNo == null | TextUtils.isEmpty(selectedZoneNo)) {
            showSnakBar("Please Enter Zone No");
            return false;
        }else if (landMarkText == null | TextUtils.isEmpty(landMarkText)) {
            showSnakBar("Please Enter Land Mark");
            return false;
        }else if (chainageText == null | TextUtils.isEmpty(chainageText)) {
            showSnakBar("Please Enter Chainage No");
            return false;
        }else if (typeOfLineText == null | TextUtils.isEmpty(typeOfLineText)) {
            showSnakBar("Please Enter Type Of Line");
            return false;
        }
        return true;
    }

    /**
     * Kept as a field so the button listeners created in showAlertDialog can close the dialog they
     * belong to.
     */
    AlertDialog addSectionDialog;
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A shared confirmation layout is reused, and its texts are changed so it works as a
        // section input. The title view is looked up but keeps its layout text.
        View layout = LayoutInflater.from(this).inflate(R.layout.confirm_material_request_approval, null, false);
       TextView btnOkay = (TextView) layout.findViewById(R.id.okbutton);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView message = (TextView) layout.findViewById(R.id.message);
        TextView exit = (TextView) layout.findViewById(R.id.exit);
        EditText remark = (EditText) layout.findViewById(R.id.remark);
        builder.setView(layout);

        btnOkay.setText("Add");
        message.setText("Add Section");
        remark.setHint("Enter Section No");
        addSectionDialog = builder.create();
        addSectionDialog.setCancelable(true);
        if (addSectionDialog != null) {
            // The window background is made transparent so that only the inflated layout is drawn.
            addSectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input only shows a toast and keeps the dialog open. Valid input updates
                // both the field value and the text box. The text box matters, because save reads
                // it again.
                if (!TextUtils.isEmpty(remark.getText().toString())){
                    selectedSectionNo = remark.getText().toString();
                    sectionNo.setText(selectedSectionNo);
                    addSectionDialog.cancel();
                }else {
                    Toast.makeText(ProjectsListStateWise.this, "Enter Section No", Toast.LENGTH_SHORT).show();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Closing through exit leaves any earlier section value unchanged.
              addSectionDialog.cancel();
            }
        });
        addSectionDialog.show();
    }
}
