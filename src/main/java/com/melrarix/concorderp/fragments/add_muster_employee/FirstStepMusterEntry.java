/*
 * Builds the first page of a muster employee entry: photo, employee name, company, site,
 * department, designation, shift and muster category. Each picker field starts CommonSelectedList
 * for a result, passing either a server API URL or a bundled JSON list, and onActivityResult
 * stores the returned id and name according to the request code. Company, site, department and
 * designation form a chain: picking a higher level resets the lower ids to "0" and clears their
 * text, and a lower picker will not open while its parent field is empty. The photo, and the rate
 * and hours from the chosen category, go to the hosting MusterEmployeeEntry activity as soon as
 * they arrive. continueForward later copies the ids and the name into that activity's shared
 * muster JSON object.
 */
package com.melrarix.concorderp.fragments.add_muster_employee;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.MusterEmployeeEntry;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstStepMusterEntry extends BaseCommonFragment {

    private CircleImageView visitorimage;
    private File file;
    /**
     * Request codes for startActivityForResult that onActivityResult dispatches on. The photo
     * capture uses the literal 100 and the site picker uses the BRANCH field (400), so all seven
     * codes (100 to 700) stay distinct.
     */
    private static final int COMPANY=200;
    private static final int DEPARTMENT=300;
    private static final int DESIGNATION=500;
    private static final int SHIFT=600;
    private static final int MUSTER_CATEGORY=700;
    private ImageButton addFiles;
    String placeholderId="0";
    /**
     * An id of "0" means nothing is picked yet, and onActivityResult sets dependent ids back to
     * "0". When arguments are present, onCreate overwrites companyId and branchId, and a missing
     * key gives null rather than "0".
     */
    String companyId = "0";
    String departmentId = "0";
    String designationId = "0";
    String shiftId = "0";
    private TextInputLayout employeeNameOut;
    private ConcordEdittext employeeNameIn;
    private String api;
    private TextInputLayout companyNameOut;
    private ConcordEdittext companyNameIn;
    private TextInputLayout branchNameOut;
    private ConcordEdittext branchNameIn;
    private TextInputLayout departmentNameOut;
    private ConcordEdittext departmentNameIn;
    private TextInputLayout designationNameOut;
    private ConcordEdittext designationNameIn;
    private TextInputLayout shiftNameOut;
    private ConcordEdittext shiftNameIn;
    private String main_url;
    private String user_id;
    private String token;
    private TextInputLayout workIdOut;
    private ConcordEdittext workIdIn;
    private TextInputLayout musterCategoryOut;
    private ConcordEdittext musterCategoryIn;
    /**
     * Shift list parsed from the bundled asset shift_list.json. It supplies the default shift and
     * is passed to the shift picker as json_array, so shifts need no server call.
     */
    private JSONArray shift_js;
    private FrameLayout framlayout;
    private int BRANCH=400;
    String branchId="0";
    private String company_name;
    private String site_name;
    private String site_id;
    private String client_id;
    /**
     * Stays null until a muster category is picked. Android's JSONObject.put removes the key for a
     * null value, so continueForward then writes no muster_category_id.
     */
    private String muster_category_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            main_url = bundle.getString("main_url");
            branchId = bundle.getString("site_id");
            companyId = bundle.getString("company_id");
            site_name = bundle.getString("site_name");
            company_name = bundle.getString("company_name");
            token = bundle.getString("token");
            user_id = bundle.getString("user_id");
            client_id = bundle.getString("client_id");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.muster_entry_first;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        // If the asset cannot be parsed, the exception is only printed and shift_js stays null.
        try {
            shift_js = new JSONArray(readJSONFromAsset("shift_list.json",mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        framlayout = (FrameLayout) view.findViewById(R.id.framlayout);
        visitorimage = (CircleImageView) view.findViewById(R.id.visitorimage);
        addFiles = (ImageButton) view.findViewById(R.id.add_files);
        employeeNameOut = (TextInputLayout) view.findViewById(R.id.employee_name_out);
        employeeNameIn = (ConcordEdittext) view.findViewById(R.id.employee_name_in);
        companyNameOut = (TextInputLayout) view.findViewById(R.id.company_name_out);
        companyNameIn = (ConcordEdittext) view.findViewById(R.id.company_name_in);
        departmentNameOut = (TextInputLayout) view.findViewById(R.id.department_name_out);
        departmentNameIn = (ConcordEdittext) view.findViewById(R.id.department_name_in);
        branchNameOut = view.findViewById(R.id.branch_name_out);
        branchNameIn = view.findViewById(R.id.branch_name_in);
        designationNameOut = (TextInputLayout) view.findViewById(R.id.designation_name_out);
        designationNameIn = (ConcordEdittext) view.findViewById(R.id.designation_name_in);
        shiftNameOut = (TextInputLayout) view.findViewById(R.id.shift_name_out);
        shiftNameIn = (ConcordEdittext) view.findViewById(R.id.shift_name_in);
        musterCategoryOut = view.findViewById(R.id.muster_category_out);
        musterCategoryIn = view.findViewById(R.id.muster_category_in);

        // Showing the preselected site and company names lets the department and site pickers pass
        // their empty-parent checks without the user picking them again.
        branchNameIn.setText(site_name);
        companyNameIn.setText(company_name);
        try {
            // The first asset entry becomes the default shift. It is read with the same shift_id
            // and shift_name keys that the shift picker returns.
            shiftId = shift_js.getJSONObject(0).getString("shift_id");
            shiftNameIn.setText(shift_js.getJSONObject(0).getString("shift_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens CaptureImageActivity on the front camera. The result returns under request code
        // 100 with the image path in the file_path extra.
        addFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,CaptureImageActivity.class);
                intent.putExtra("CAMERA_FACING",Camera.CameraInfo.CAMERA_FACING_FRONT);
                startActivityForResult(intent,100);
            }
        });

        // Sends user_id and token to app_fill_company for a single choice. onActivityResult reads
        // the extras id and name, which match the id_key and id_name given here.
        companyNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token",token);

                intent.putExtra("api",main_url + "/app/api.php?s=app_fill_company");
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title", "Select Company");
                startActivityForResult(intent,COMPANY);
            }
        });
        // Category picker whose result comes back as emp_cat_id and emp_cat_name, with an optional
        // jsonObject extra that carries the pay settings.
        musterCategoryIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token",token);

                intent.putExtra("api",main_url + "/app/api.php?s=muster_emp_cat");
                intent.putExtra("params",params);
                intent.putExtra("id_key","emp_cat_id");
                // The add_activity extra is set only when client_id equals this value, ignoring
                // case.
                if (client_id.equalsIgnoreCase("36379")){
                    intent.putExtra("add_activity","AddMusterCategory");
                }
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","emp_cat_name");
                intent.putExtra("title", "Select Muster Category");
                startActivityForResult(intent,MUSTER_CATEGORY);
            }
        });

        departmentNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Departments are fetched per site: branchId goes into the params as site_id.
                // Empty site text blocks the picker with a toast.
                if (TextUtils.isEmpty(branchNameIn.getText().toString())) {
                    Toast.makeText(mContext, "Select Branch First", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext,CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token",token);
                params.put("site_id", branchId);
                intent.putExtra("api",main_url + "/app/api.php?s=app_fill_spinner&for=Department");
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title", "Select Department");
                startActivityForResult(intent,DEPARTMENT);
            }
        });

        branchNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A company must be shown first. Unlike the other pickers, companyId goes into the
                // URL query string rather than the params map.
                if (TextUtils.isEmpty(companyNameIn.getText().toString())) {
                    Toast.makeText(mContext, "Select Company First", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext,CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token",token);

                intent.putExtra("api",main_url + "/app/api.php?s=app_fill_site&company_id=" + companyId);
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title", "Select Site");
                startActivityForResult(intent,BRANCH);
            }
        });

        designationNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A department must be shown first. departmentId is sent both in the params and as
                // a direct extra, and the result uses designation_id and designation_name instead
                // of id and name.
                if (TextUtils.isEmpty(departmentNameIn.getText().toString())) {
                    Toast.makeText(mContext, "Select Department First", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext,CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token",token);
                params.put("department_id", departmentId);
                intent.putExtra("api",main_url + "/app/api.php?s=app_fill_spinner&for=Designation");
                intent.putExtra("params",params);
                intent.putExtra("id_key","designation_id");
                intent.putExtra("department_id", departmentId);
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","designation_name");
                intent.putExtra("title", "Select Designation");
                startActivityForResult(intent,DESIGNATION);
            }
        });
        shiftNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token",token);
                // The picker gets the local shift list rather than an api URL.
                intent.putExtra("json_array", String.valueOf(shift_js));
                intent.putExtra("params",params);
                intent.putExtra("id_key","shift_id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","shift_name");
                intent.putExtra("title", "Select Shift");
                startActivityForResult(intent,SHIFT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch tests a different request code, so at most one runs per result.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera leaves every field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode==100){
                    // The captured file goes to the activity through setFile, then Picasso loads
                    // it into the circular preview.
                    file = new File(data.getStringExtra("file_path"));
                    ((MusterEmployeeEntry) getActivity()).setFile(file);
                    Picasso.with(mContext).load(file).into(visitorimage);
                }
                if (requestCode==COMPANY) {
                    companyId = data.getStringExtra("id");
                    companyNameIn.setText(data.getStringExtra("name"));
                    // A new company invalidates site, department and designation. For example,
                    // after picking company B while site 12 was chosen, branchId becomes "0" and
                    // the site text is empty, so the department picker refuses to open until a
                    // site is picked. Shift and muster category are kept.
                    branchId = "0";
                    branchNameIn.setText("");
                    departmentId = "0";
                    departmentNameIn.setText("");
                    designationId = "0";
                    designationNameIn.setText("");
                }
                if (requestCode==BRANCH) {
                    branchId = data.getStringExtra("id");
                    branchNameIn.setText(data.getStringExtra("name"));
                    // A new site keeps the company but clears department and designation.
                    departmentId = "0";
                    departmentNameIn.setText("");
                    designationId = "0";
                    designationNameIn.setText("");
                }
                if (requestCode==DEPARTMENT) {
                    departmentId = data.getStringExtra("id");
                    departmentNameIn.setText(data.getStringExtra("name"));
                    // A new department clears only the designation.
                    designationId = "0";
                    designationNameIn.setText("");
                }
                if (requestCode==DESIGNATION) {
                    designationId = data.getStringExtra("designation_id");
                    designationNameIn.setText(data.getStringExtra("designation_name"));
                }
                if (requestCode==SHIFT) {
                    shiftId = data.getStringExtra("shift_id");
                    shiftNameIn.setText(data.getStringExtra("shift_name"));
                }
                if (requestCode==MUSTER_CATEGORY) {
                    muster_category_id = data.getStringExtra("emp_cat_id");
                    musterCategoryIn.setText(data.getStringExtra("emp_cat_name"));

                    // setting up pay rate
                    if (data.hasExtra("jsonObject")) {
                        try {
                            JSONObject jsonO = new JSONObject(data.getStringExtra("jsonObject"));

                            ((MusterEmployeeEntry) getActivity()).setRate(jsonO.getString("rate_cat"));
                            ((MusterEmployeeEntry) getActivity()).setWorking_hours(jsonO.getString("emp_work_hours"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Writes into the JSON object owned by the activity, which also holds the other steps' data,
     * and does nothing if the fragment is detached. put replaces existing keys, so calling it
     * again overwrites earlier values. Unpicked ids go out as "0" and the name as typed. The photo
     * is not written here because it already went through setFile.
     */
    public void continueForward() {
        if (getActivity()==null)return;
        JSONObject jsonObject=((MusterEmployeeEntry)getActivity()).getMuster_employee_data();
        try {
            jsonObject.put("muster_category_id",muster_category_id);
            jsonObject.put("employee_name", employeeNameIn.getText().toString());
            jsonObject.put("company_id", companyId);
            jsonObject.put("branch_id", branchId);
            jsonObject.put("department_id",departmentId);
            jsonObject.put("designation_id",designationId);
            jsonObject.put("shift_id",shiftId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
