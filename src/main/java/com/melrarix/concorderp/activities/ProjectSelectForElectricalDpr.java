/*
 * Collects the header details of an electrical DPR entry before the item-wise screen opens.
 * Pickers for state, project, item, contractor, section and zone are opened with
 * startActivityForResult under request codes 100 to 600. onActivityResult stores each returned
 * name and id in fields and shows the name in its box. The project picker needs a chosen state,
 * and the item and section pickers need a chosen project. Pressing Next reads every text box,
 * requires the state, project and item ids, replaces blank entries with defaults, and hands the
 * parameter map plus item and unit details to ElectricalDPRItemWise; a dialog lets the user type a
 * section number instead of picking one.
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

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSelectForElectricalDpr extends CommonBaseActivity implements View.OnClickListener {

    String className = getClass().getSimpleName();
    private MaterialRippleLayout backicon;
    private RelativeLayout top;
    private LinearLayout workClick;
    private EditText stateName;
    private LinearLayout selectProject;
    private EditText projectName;
    private EditText itemName;
    private EditText sectionNo;
    private TextView next_btn;
    private EditText chainagenumber;
    private EditText fromchainagenumber;
    private EditText tochainagenumber;
    private TextView add_section;
    String token;
    private TextView dateTime;
    /**
     * The chainage values start at "0", but the names start null, and Next overwrites all of them
     * from the text boxes before they are used.
     */
    String selectedStateName,selectedProjectName,selectedItemName,chainageNo = "0",fromChainageNo = "0",toChainageNo = "0";
    AlertDialog alertDialog;
    /**
     * Only unitId gets a default. projectId, stateId and itemId start null, so the
     * TextUtils.isEmpty checks on Next block submission until their pickers have returned.
     */
    String projectId,stateId,itemId,unitId = "0";
    /**
     * section_id starts null and is set only by the section picker (request 500). contractor_id
     * defaults to "0", so a report with no contractor chosen still sends "0".
     */
    private String section_id,contractor_id = "0";
    String mainUrl,dprDate,currentDate,userId;
    /**
     * Rebuilt on every Next press. The pickers build their own local maps of the same name, which
     * leave this field untouched.
     */
    HashMap<String, String> requestParams;
    private EditText contractor_name;
    String unitRate = "0";
    /**
     * Starts as the literal text "null", not a Java null. Next replaces it with the contractor
     * box's text.
     */
    private String contractor_name_str = "null";
    private EditText current_ra_bill;
    private String bill_no = "0";
    private EditText mobile_no;
    private EditText zone_no;
    private String mobile,zone_str="0";
    String unitName;
    /**
     * Starts as a Java null. Next assigns it from the land mark box before the equalsIgnoreCase
     * test runs, so that test never sees null.
     */
    private String land_mark_str=null;
    private EditText land_mark;
    private EditText old_pole_no;
    private EditText new_pole_no;
    private String oldpole_str = "0";
    private String newpole_str = "0";
    String sectionNumber = "0";
    private String zone_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before findView, or every findViewById call there would find no
        // view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_select_for_electrical_dpr);
        findView();
    }

    private void findView() {
        // mainUrl is the prefix for every picker API address built in onClick. token and userId
        // are read once here, and the pickers read the token again on each click.
        mainUrl = ((MyApplicationClass)getApplication()).getMain_url();
        token = getSharedPreferences().getString("token","");
        userId = ((MyApplicationClass)getApplication()).getUser_id();
        top = findViewById(R.id.top);
        backicon = findViewById(R.id.backicon);
        workClick = findViewById(R.id.work_click);
        stateName = findViewById(R.id.state_name);
        selectProject = findViewById(R.id.select_project);
        projectName = findViewById(R.id.project_name);
        itemName = findViewById(R.id.item_name);
        sectionNo = findViewById(R.id.section_no);
        contractor_name = findViewById(R.id.contractor_name);
        current_ra_bill = findViewById(R.id.current_ra_bill);
        mobile_no = findViewById(R.id.mobile_no);
        zone_no = findViewById(R.id.zone_no);
        land_mark = findViewById(R.id.land_mark);
        old_pole_no = findViewById(R.id.old_pole_no);
        new_pole_no = findViewById(R.id.new_pole_no);
        dateTime = findViewById(R.id.date_time);
        next_btn = findViewById(R.id.next_btn);
        add_section = findViewById(R.id.add_section);
        chainagenumber = findViewById(R.id.chainagenumber);
        fromchainagenumber = findViewById(R.id.fromchainagenumber);
        tochainagenumber = findViewById(R.id.tochainagenumber);
        // These boxes and buttons all route to the shared onClick, which branches on the view id.
        // The back icon gets its own listener below.
        workClick.setOnClickListener(this);
        stateName.setOnClickListener(this);
        projectName.setOnClickListener(this);
        itemName.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        sectionNo.setOnClickListener(this);
        add_section.setOnClickListener(this);
        zone_no.setOnClickListener(this);
        contractor_name.setOnClickListener(this);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both timestamps are taken once, when the screen is built, so dprdate holds the screen's
        // creation time, not the moment Next is pressed. currentDate is dd/MM/yyyy for display,
        // and dprDate is yyyy-MM-dd HH:mm:ss for the request.
        currentDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        dprDate =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        System.out.println("Date --- "+new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(Calendar.getInstance().getTime()));
        // currentDate has no space, so split(" ")[0] gives the whole string, such as 05/03/2024.
        dateTime.setText(currentDate.split(" ")[0]);
    }

    @Override
    public void onClick(View view) {
        // Next takes the current text of every box, so typed edits and picker results count alike.
        // Validation checks the ids set by onActivityResult, not the shown text, so a box with
        // typed text but no picker result still fails.
        if(view.getId() == R.id.next_btn){
            selectedStateName = stateName.getText().toString();
            selectedProjectName = projectName.getText().toString();
            selectedItemName = itemName.getText().toString();
            chainageNo = chainagenumber.getText().toString();
            fromChainageNo = fromchainagenumber.getText().toString();
            toChainageNo = tochainagenumber.getText().toString();
            sectionNumber = sectionNo.getText().toString();
            contractor_name_str = contractor_name.getText().toString();
            bill_no = current_ra_bill.getText().toString();
            mobile = mobile_no.getText().toString();
            zone_str = zone_no.getText().toString();
            land_mark_str = land_mark.getText().toString();
            oldpole_str = old_pole_no.getText().toString();
            newpole_str = new_pole_no.getText().toString();
            if (TextUtils.isEmpty(stateId)) {
                showSnakBar("Please Select State");
                return;
            }
            if (TextUtils.isEmpty(projectId)) {
                showSnakBar("Please Select Project Name");
                return;
            }
            if (TextUtils.isEmpty(itemId)) {
                showSnakBar("Please Select Item");
                return;
            }
            System.out.println("All data  -- "+chainageNo+"  "+fromChainageNo+"   "+toChainageNo+"   "+bill_no+"  "+"" +
                    ""+land_mark_str+"   "+oldpole_str+"  "+newpole_str + " poo");

            requestParams = new HashMap<String, String>();
            requestParams.put("project_id", projectId);
            requestParams.put("state_id", stateId);
            requestParams.put("DPR_item_master_id", itemId);
            requestParams.put("dprdate", dprDate);
            // sectionNumber was just read from the box, so it is never null here. An empty box
            // sends "" rather than "0".
            requestParams.put("section_no",sectionNumber == null?"0":sectionNumber);
            // contractor_id, zone_id, unitId and unitRate can become null when a picker result
            // lacks the extra. The ternaries then send "0".
            requestParams.put("contractorid",contractor_id == null?"0":contractor_id);
            requestParams.put("energy_zone_id",zone_id == null?"0":zone_id);
            requestParams.put("unit_id",unitId == null?"0":unitId);
            requestParams.put("unit_rate",unitRate == null?"0":unitRate);
            // Site, company and financial year come from shared preferences under the "last…"
            // keys, and default to "" when absent.
            requestParams.put("site_id",getSharedPreferences().getString("lastsiteid",""));
            requestParams.put("company_id",getSharedPreferences().getString("lastcompanyid",""));
            requestParams.put("finyearid",getSharedPreferences().getString("lastfinyearid",""));
            // A blank box or the literal word "null" (any case) becomes "0". For example, an empty
            // box sends chainage_no=0, and "12.5" is sent as is. The same rule repeats for each
            // field below.
            if (chainageNo.equalsIgnoreCase("null")|chainageNo.equalsIgnoreCase("")|TextUtils.isEmpty(chainageNo)) {
                requestParams.put("chainage_no","0");
            }else {
                requestParams.put("chainage_no",chainageNo);
            }
            if (fromChainageNo.equalsIgnoreCase("null")|fromChainageNo.equalsIgnoreCase("")|TextUtils.isEmpty(fromChainageNo)) {
                requestParams.put("fchno","0");
            }else {
                requestParams.put("fchno",fromChainageNo);
            }
            if (toChainageNo.equalsIgnoreCase("null")|toChainageNo.equalsIgnoreCase("")|TextUtils.isEmpty(toChainageNo)) {
                requestParams.put("tchno","0");
            }else {
                requestParams.put("tchno",toChainageNo);
            }
            if (bill_no.equalsIgnoreCase("null")|bill_no.equalsIgnoreCase("")|TextUtils.isEmpty(bill_no)) {
                requestParams.put("current_ra_bill","0");
            }else {
                requestParams.put("current_ra_bill",bill_no);
            }
            if (mobile.equalsIgnoreCase("null")|mobile.equalsIgnoreCase("")|TextUtils.isEmpty(mobile)) {
                requestParams.put("mobno","0");
            }else {
                requestParams.put("mobno",mobile);
            }
            // Unlike the numeric fields, a blank land mark is sent as the string "null", not "0".
            if (land_mark_str.equalsIgnoreCase("null")|land_mark_str.equalsIgnoreCase("")|TextUtils.isEmpty(land_mark_str)) {
                requestParams.put("land_mark","null");
            }else {
                requestParams.put("land_mark",land_mark_str);
            }
            if (oldpole_str.equalsIgnoreCase("null")|oldpole_str.equalsIgnoreCase("")|TextUtils.isEmpty(oldpole_str)) {
                requestParams.put("oldpoleno","0");
            }else {
                requestParams.put("oldpoleno",oldpole_str);
            }
            if (newpole_str.equalsIgnoreCase("null")|newpole_str.equalsIgnoreCase("")|TextUtils.isEmpty(newpole_str)) {
                requestParams.put("newpoleno","0");
            }else {
                requestParams.put("newpoleno",newpole_str);
            }
            // These four keys are not collected on this screen and always go out as the string
            // "null".
            requestParams.put("typeofline","null");
            requestParams.put("estimateno","null");
            requestParams.put("entryby","null");
            requestParams.put("dwrno","null");

            // The HashMap travels as a Serializable extra under "params". Item and unit details go
            // as separate extras so the next screen can show them.
            Intent intent = new Intent(this,ElectricalDPRItemWise.class);

            intent.putExtra("item_id",itemId);
            intent.putExtra("item_name",selectedItemName);
            intent.putExtra("unit_id",unitId);
            intent.putExtra("unit_name",unitName);
            intent.putExtra("unit_rate",unitRate);
            intent.putExtra("params",requestParams);
            startActivity(intent);
        }
        if(view.getId()==R.id.add_section){
            showAlertDialog();
        }
        // Request code 100 marks the state result in onActivityResult. CommonSelectedList gets the
        // API address, the POST-style params, which JSON keys hold the id and the name,
        // single-select mode and a title.
        if(view.getId()==R.id.state_name){
            HashMap<String,String> map = new HashMap<>();
            map.put("user_id", (userId == null) ? "" : userId);
            // The assignment inside put also refreshes the token field from preferences each time.
            map.put("token", token = getSharedPreferences().getString("token", ""));
            Intent intent = new Intent(this, CommonSelectedList.class);
            intent.putExtra("api", mainUrl + "/app/api.php?s=get_state");
            intent.putExtra("params", map);
            intent.putExtra("id_key", "state_id");
            intent.putExtra("ismulti",false);
            intent.putExtra("id_name", "state_name");
            intent.putExtra("title", "Select State");
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        // The project list comes from the get_dpr_item API with get_project=1. Its id,
        // DPR_item_master_id, is stored as projectId by the code 200 branch.
        if (view.getId()==R.id.project_name){
            // The single | evaluates both sides. TextUtils.isEmpty already returns true for null,
            // so a null or empty state name shows the snackbar.
            if (selectedStateName == null |TextUtils.isEmpty(selectedStateName)){
                showSnakBar("First Select State");
            }else {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", (userId == null) ? "" : userId);
                map.put("state_id", (stateId == null) ? "" : stateId);
                map.put("token", token = getSharedPreferences().getString("token", ""));
                Intent intent = new Intent(this, CommonSelectedList.class);
                intent.putExtra("api", mainUrl + "/app/api.php?s=get_dpr_item&get_project=1");
                intent.putExtra("params", map);
                intent.putExtra("id_key", "DPR_item_master_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "DPR_name");
                intent.putExtra("title", "Select Project");
                startActivityForResult(intent, 200);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        }

        // Items open in ItemListProjectwise, not CommonSelectedList. The key_* extras name the
        // JSON fields for the item id/name and the unit id/name, and the result comes back under
        // those key_* names.
        if (view.getId()==R.id.item_name){
            if (selectedProjectName == null |TextUtils.isEmpty(selectedProjectName)){
                showSnakBar("First Select Project");
            }else{
                Intent intent = new Intent(this,ItemListProjectwise.class);
                intent.putExtra("project_id",projectId);
                intent.putExtra("api",mainUrl + "/app/api.php?s=get_dpr_item");
                intent.putExtra("key_id","DPR_item_detail_id");
                intent.putExtra("key_name","item_name");
                intent.putExtra("key_secd_id","munit_id");
                intent.putExtra("key_secd_name","munit_name");
                startActivityForResult(intent,300);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        }
        // The contractor list sends only user_id and token, so it does not depend on any earlier
        // choice. This branch sets no slide animation.
        if(view.getId()==R.id.contractor_name){
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("user_id", (userId == null) ? "" : userId);
            requestParams.put("token", token = getSharedPreferences().getString("token", ""));
            Intent intent = new Intent(ProjectSelectForElectricalDpr.this, CommonSelectedList.class);
            intent.putExtra("api", mainUrl + "/app/api.php?s=spt_get_acc_by_site");
            intent.putExtra("params", requestParams);
            intent.putExtra("id_key", "account_id");
            intent.putExtra("ismulti", false);
            intent.putExtra("id_name", "account_name");
            intent.putExtra("title", "Select Vendor/Customer");
            startActivityForResult(intent, 400);
        }
        // Gated on the project name, because the section list is fetched per project. projectId is
        // sent both in the URL query and in the params map.
        if (view.getId()==R.id.section_no){
            if (selectedProjectName == null |TextUtils.isEmpty(selectedProjectName)){
                showSnakBar("First Select Item");
            }else{
                HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("user_id", (userId == null) ? "" : userId);
                requestParams.put("project_id", (projectId == null) ? "" : projectId);
                requestParams.put("token", token = getSharedPreferences().getString("token", ""));
                Intent intent = new Intent(ProjectSelectForElectricalDpr.this, CommonSelectedList.class);
                intent.putExtra("api", mainUrl + "/app/api.php?s=get_section&flag=dsection&project_id="+projectId);
                intent.putExtra("params", requestParams);
                intent.putExtra("id_key", "energy_servey_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "section");
                intent.putExtra("title", "Select Section");
                startActivityForResult(intent, 500);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        }
        // Zone is not gated, so an unset projectId is sent as "". The result comes back as request
        // code 600.
        if (view.getId() == R.id.zone_no){
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("user_id", (userId == null) ? "" : userId);
            requestParams.put("project_id", (projectId == null) ? "" : projectId);
            requestParams.put("token", token = getSharedPreferences().getString("token", ""));
            Intent intent = new Intent(ProjectSelectForElectricalDpr.this, CommonSelectedList.class);
            intent.putExtra("api", mainUrl + "/app/api.php?s=get_section&flag=dzone");
            intent.putExtra("params", requestParams);
            intent.putExtra("id_key", "energy_zone_id");
            intent.putExtra("ismulti", false);
            intent.putExtra("id_name", "energy_zone_name");
            intent.putExtra("title", "Select Section");
            startActivityForResult(intent, 600);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK, its request code and non-null data. A cancelled picker
        // leaves the earlier choice and the box text unchanged.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            selectedStateName = data.getStringExtra("state_name");
            stateId = data.getStringExtra("state_id");
            stateName.setText(selectedStateName);
        }
        if (resultCode == RESULT_OK && requestCode == 200 && data != null) {
            selectedProjectName = data.getStringExtra("DPR_name");
            // The project picker returns its id under DPR_item_master_id, and that value becomes
            // projectId.
            projectId = data.getStringExtra("DPR_item_master_id");
            projectName.setText(selectedProjectName);
        }
        if (resultCode == RESULT_OK && requestCode == 300 && data != null) {
            try {
                // The raw item row comes back as a JSON string under "jsonObject", and unit_rate
                // is taken from it.
                JSONObject obj = new JSONObject(data.getStringExtra("jsonObject"));
                selectedItemName = data.getStringExtra("key_name");
                itemId = data.getStringExtra("key_id");
                unitId = data.getStringExtra("key_secd_id");
                unitName = data.getStringExtra("key_secd_name");
                // If "unit_rate" is missing, getString throws after the name, itemId, unitId and
                // unitName have already been assigned. The catch then skips setText, so itemId is
                // set while the box keeps its old text.
                unitRate = obj.getString("unit_rate");
                itemName.setText(selectedItemName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (resultCode == RESULT_OK && requestCode == 400 && data != null) {
            contractor_name_str = data.getStringExtra("account_name");
            contractor_id = data.getStringExtra("account_id");
            contractor_name.setText(contractor_name_str);
        }
        if (resultCode == RESULT_OK && requestCode == 500 && data != null) {
            // A picked section sets both the shown number and section_id. A section typed in the
            // dialog sets only the number.
            sectionNumber = data.getStringExtra("section");
            section_id = data.getStringExtra("energy_servey_id");
            sectionNo.setText(sectionNumber);
        }
        if (resultCode == RESULT_OK && requestCode == 600 && data != null) {
            zone_str = data.getStringExtra("energy_zone_name");
            zone_id = data.getStringExtra("energy_zone_id");
            zone_no.setText(zone_str);
        }
    }

/*for Alertdialog Box*/

    public void showAlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.confirm_material_request_approval, null, false);


        // ok button
        final TextView okbutton = dialogView.findViewById(R.id.okbutton);


        TextView title = dialogView.findViewById(R.id.title);
        TextView message = dialogView.findViewById(R.id.message);

        TextView exit = dialogView.findViewById(R.id.exit);
        final EditText remark = dialogView.findViewById(R.id.remark);

        dialogBuilder.setView(dialogView);
        okbutton.setText("Add");
        message.setText("Add Section");
        remark.setHint("Enter Section No");

        // Stored in a field so the button listeners below can close it. Each call builds a new
        // dialog and replaces the reference.
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);

        if (alertDialog != null) {
            // The transparent window background lets the inflated layout's own shape show in place
            // of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty entry becomes sectionNumber and the section box text, then the
                // dialog closes. An empty entry shows a toast and leaves the dialog open.
                if(!TextUtils.isEmpty(remark.getText().toString())){
                    sectionNumber = remark.getText().toString();
                    sectionNo.setText(sectionNumber);
                    alertDialog.cancel();
                }else {
                    Toast.makeText(ProjectSelectForElectricalDpr.this, "Enter Section No", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // dismissing by clicking on touchable area
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps any section already chosen.
                alertDialog.cancel();
            }
        });
        alertDialog.show();

    }

    public void showSnakBar(String message){
        // Anchored to android.R.id.content, the activity's root content view, so it works whatever
        // the layout's root view is.
        Snackbar.make(findViewById(android.R.id.content),message,Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Checks the chosen display names and the chainage values in a fixed order: state, project,
     * item, section, chainage, from-chainage, to-chainage. It shows a snackbar for the first one
     * that is null or empty and returns false, or returns true when all are present.
     */
    private boolean validateFields() {
        if (selectedStateName ==null|TextUtils.isEmpty(selectedStateName)){
            showSnakBar("Please Select State");
            return false;
        }
        if (selectedProjectName ==null|TextUtils.isEmpty(selectedProjectName)){
            showSnakBar("Please Select Project Name");
            return false;
        }
        if (selectedItemName ==null|TextUtils.isEmpty(selectedItemName)){
            showSnakBar("Please Select Item");
            return false;
        }
        if (sectionNumber ==null|TextUtils.isEmpty(sectionNumber)){
            showSnakBar("Please Select Section");
            return false;
        }

        if (chainageNo ==null|TextUtils.isEmpty(chainageNo)){
            showSnakBar("Please Enter Chainage No");
            return false;
        }
        if (fromChainageNo ==null|TextUtils.isEmpty(fromChainageNo)){
            showSnakBar("Please Enter From Chainage No");
            return false;
        }
        if (toChainageNo ==null|TextUtils.isEmpty(toChainageNo)){
            showSnakBar("Please Enter To Chainage No");
            return false;
        }

        return true;
    }
}
