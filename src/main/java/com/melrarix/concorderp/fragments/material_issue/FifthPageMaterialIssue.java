/*
 * Shows a summary step of a material-issue flow hosted by MaterialIssueActivity, which every
 * access casts to. When the page becomes visible after its view exists, it fills issued-by, MR
 * date and department from the activity and shows the sum of "mr_qty" over the activity's items.
 * goForward writes only the department back to the activity.
 */
package com.melrarix.concorderp.fragments.material_issue;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.MaterialIssueActivity;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import org.json.JSONException;

public class FifthPageMaterialIssue extends BaseFragment {
    Context context;
    RequestQueue requestQueue;
    private ConcordEdittext issuedByIn, mrDateIn, mrNoIn, departmentIn, issueQuantityIn;
    private TextInputLayout issueByOut, mrDateOut, mrNoOut, departmentOut, issueQuantityOut;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the progress dialog.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fifthstep_material_issue, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        findViews(view);

    }
    /**
     * setUserVisibleHint can run before onViewCreated, when the widgets are still null; this flag
     * defers filling until the view exists.
     */
    boolean viewCreated = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewCreated) {

            issuedByIn.setText(((MaterialIssueActivity) getActivity()).getIssue_from());
            mrDateIn.setText(((MaterialIssueActivity) getActivity()).getMr_date());
            departmentIn.setText(((MaterialIssueActivity) getActivity()).getDepartment());
            // Items whose mr_qty is missing or not numeric are skipped rather than failing the
            // sum. For example, "2", "3.5" and "" total 5.5, shown as "5.5"; no items or a null
            // list shows "0.0".
            double quantity = 0;
            if (((MaterialIssueActivity) getActivity()).getItems() != null) {
                for (int i = 0; i < ((MaterialIssueActivity) getActivity()).getItems().size(); i++) {
                    try {
                        quantity += Double.parseDouble(((MaterialIssueActivity) getActivity()).getItems().get(i).getString("mr_qty"));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            issueQuantityIn.setText(String.valueOf(quantity));
        }
    }

    private void findViews(View view) {
        issueByOut = (TextInputLayout) view.findViewById(R.id.issue_by_out);
        issuedByIn = (ConcordEdittext) view.findViewById(R.id.issued_by_in);
        mrDateOut = (TextInputLayout) view.findViewById(R.id.mr_date_out);
        mrDateIn = (ConcordEdittext) view.findViewById(R.id.mr_date_in);
        mrNoOut = (TextInputLayout) view.findViewById(R.id.mr_no_out);
        mrNoIn = (ConcordEdittext) view.findViewById(R.id.mr_no_in);
        departmentOut = (TextInputLayout) view.findViewById(R.id.department_out);
        departmentIn = (ConcordEdittext) view.findViewById(R.id.department_in);

        issueQuantityOut = (TextInputLayout) view.findViewById(R.id.issue_quantity_out);
        issueQuantityIn = (ConcordEdittext) view.findViewById(R.id.issue_quantity_in);
    }

    /**
     * Only the department field is sent back; the other fields are display-only here.
     */
    public void goForward() {
        ((MaterialIssueActivity) getActivity()).setDepartment(departmentIn.getText().toString());
    }

    /**
     * The dialog is created once on first use and then reused for every later show.
     */
    public void showProgressDialog() {
        if (progressDialog == null){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Uploading data....");
        }
        progressDialog.show();
    }

    /**
     * The null check covers the case where the dialog was never shown.
     */
    public void cancelProgressDialog() {
        if(progressDialog != null) {
            progressDialog.cancel();
        }
    }
}
