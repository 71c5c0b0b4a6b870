/*
 * Collects the fourth page of a material issue form. Four fields (request by, issued by,
 * department, received by) each open CommonSelectedList on an employee or department endpoint. The
 * returned id goes into a MaterialIssueActivity setter and the returned name fills the field.
 * findViews runs from onContentReady and both binds the views and attaches the listeners, so no
 * field responds before content is ready. goForward is the page's exit check: it flags an empty
 * request-by or department field and copies the department label to the activity.
 */
package com.melrarix.concorderp.fragments.material_issue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.MaterialIssueActivity;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

public class FourthPageMaterialIssue extends BaseCommonFragment {
    private ConcordEdittext requestByIn;
    private TextInputLayout requestByOut;
    private ConcordEdittext issuedByIn;
    private TextInputLayout issuedByOut;
    private ConcordEdittext departmentIn;
    private TextInputLayout departmentOut;
    private ConcordEdittext receivedByIn;
    private TextInputLayout receivedByOut;
    private ConcordEdittext remark;
    RequestQueue requestQueue;

    /**
     * Request codes matched in onActivityResult; each must differ so a result reaches the right
     * field.
     */
    public final int REQUEST_BY = 100;
    public final int ISSUED_BY = 200;
    public final int RECEIVED_BY = 400;
    public final int DEPARTMENT = 300;
    Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_material_issue;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the picker intents in findViews.
        this.context = context;
    }

    /**
     * Binds the field views and gives each picker field a listener that launches the list with
     * that field's request code; it must run before goForward or onActivityResult touch these
     * views.
     */
    private void findViews(View view){
        requestByOut = view.findViewById(R.id.request_by_out);
        requestByIn = view.findViewById(R.id.request_by_in);
        issuedByOut = view.findViewById(R.id.issued_by_out);
        issuedByIn = view.findViewById(R.id.issued_by_in);
        departmentOut = view.findViewById(R.id.department_out);
        departmentIn = view.findViewById(R.id.department_in);
        receivedByOut = view.findViewById(R.id.received_by_out);
        receivedByIn = view.findViewById(R.id.received_by_in);
        remark = view.findViewById(R.id.remark);

        // Employee list; the result is stored through setPrepared_employee_id.
        requestByIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_employee");
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title","Select Request By ");
                startActivityForResult(intent,REQUEST_BY);
            }
        });

        issuedByIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_employee");
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title","Select Issued By ");
                startActivityForResult(intent,ISSUED_BY);
            }
        });

        // Same spinner endpoint the first page uses for locations, with for=Department.
        departmentIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_spinner&for=Department");
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title","Select Department");
                startActivityForResult(intent,DEPARTMENT);
            }
        });

        receivedByIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_employee");
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title","Select Received By ");
                startActivityForResult(intent,RECEIVED_BY);
            }
        });
    }

    /**
     * Only RESULT_OK with data is handled; every branch reads "id" and "name", the id_key and
     * id_name all four launches send.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK  && data!=null ){
            switch (requestCode){
                case REQUEST_BY:
                    ((MaterialIssueActivity) getActivity()).setPrepared_employee_id(data.getStringExtra("id"));
                    requestByIn.setText(data.getStringExtra("name"));
                    break;
                case ISSUED_BY:
                    ((MaterialIssueActivity) getActivity()).setIssued_id(data.getStringExtra("id"));
                    issuedByIn.setText(data.getStringExtra("name"));
                    break;
                // Only the id is stored here; the department label reaches the activity later, in
                // goForward.
                case DEPARTMENT:
                    ((MaterialIssueActivity) getActivity()).setReq_employee_dept_id(data.getStringExtra("id"));
                    departmentIn.setText(data.getStringExtra("name"));
                    break;
                // Uses the same activity setter as the first page's received-by picker, so
                // whichever page picks last decides the stored id.
                case RECEIVED_BY:
                    ((MaterialIssueActivity) getActivity()).setRecieved_id(data.getStringExtra("id"));
                    receivedByIn.setText(data.getStringExtra("name"));
                    break;
            }
        }
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        findViews(view);
    }

    /**
     * Validation marks an empty request-by or department field with its error text. After that,
     * the department label is copied to the activity. Returns false while either field is empty,
     * so the caller does not move on.
     */
    public boolean goForward(){
        boolean valid = validateFields();
        ((MaterialIssueActivity)getActivity()).setDepartment(departmentIn.getText().toString());
        return valid;
    }

    private boolean validateFields () {
        // Each check runs before being combined with && valid, so both fields are verified and
        // flagged even when the first fails; with both empty, both get their message and the
        // result is false.
        boolean valid = true;
        valid = GeneralUtility.verifyEdittext(requestByIn, requestByOut, "Please select request by") && valid;
        valid = GeneralUtility.verifyEdittext(departmentIn, departmentOut, "Please select department") && valid;
        return valid;
    }
}
