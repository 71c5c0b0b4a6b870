/*
 * Shows the estimate step of the job sheet entry: labour and miscellaneous charge fields, a
 * computed total and an approver picker, all writing into the JSON object obtained from
 * JobSheetEntryActivity. Each charge field is watched through RxTextView, and on each debounced
 * change its text is stored under apx_lbr_cost or apx_other and the total is rebuilt as txtvalue
 * plus both charges. setUserVisibleHint repeats that sum whenever the page becomes visible, so a
 * txtvalue changed by the items step shows up. goForward copies the three field texts back into
 * the JSON, and the approver pick is stored under inspected_by.
 */
package com.melrarix.concorderp.fragments.job_sheet_entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.JobSheetEntryActivity;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FourthStepJobSheet extends BaseCommonFragment {

    /**
     * Job sheet JSON from the hosting activity; the two charge keys, the total and inspected_by
     * are written into it here, while txtvalue is only read.
     */
    JSONObject jobSheetJson;
    /**
     * Request code that onActivityResult matches to recognise the approver pick.
     */
    private static final int EMPLOYEE = 1212;
    private TextInputLayout estimateLabourChargeOut, estimatedMiscellaneousExpanseOut, totalEstimatedAmountOut;
    /**
     * The In fields are the editable values read and written below; the Out TextInputLayouts wrap
     * them.
     */
    private ConcordEdittext estimateLabourChargeIn, estimatedMiscellaneousExpanseIn, totalEstimatedAmountIn;
    private SelectItemClickLayout approvedBy;

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        //get Json object
        jobSheetJson = ((JobSheetEntryActivity)getActivity()).getJsonObject();

        estimateLabourChargeOut = view.findViewById(R.id.estimate_labour_charge_out);
        estimateLabourChargeIn = view.findViewById(R.id.estimate_labour_charge_in);
        estimatedMiscellaneousExpanseOut = view.findViewById(R.id.estimated_miscellaneous_expanse_out);
        estimatedMiscellaneousExpanseIn = view.findViewById(R.id.estimated_miscellaneous_expanse_in);
        totalEstimatedAmountOut = view.findViewById(R.id.total_estimated_amount_out);
        totalEstimatedAmountIn = view.findViewById(R.id.total_estimated_amount_in);
        approvedBy = view.findViewById(R.id.approved_by);

        // Opens CommonSelectedList as a single-choice list loaded from the employee endpoint with
        // the user id and token as parameters; id_key and id_name name the JSON fields used for
        // the id and the label, and the result is read back under the same keys, id and name.
        approvedBy.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String , String> map = new HashMap<>();
                map.put("user_id", getUser_id());
                map.put("token", getToken());
                intent.putExtra("api", getMain_url()+"/app/api.php?s=app_fill_employee");
                intent.putExtra("params", map);
                // json key
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Approved by");
                startActivityForResult(intent, EMPLOYEE);
            }
        });


        // Debounced by 400 ms so the total is recomputed only after typing pauses. Empty text is
        // taken as "0", so clearing the field also removes the labour part from the total.
        // Example total: txtvalue 1000 + labour 250 + misc 50 gives "1300.0". A JSONException
        // here is caught and only logged, so the subscription keeps running.
        RxTextView.textChanges(estimateLabourChargeIn).debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(charSequence))
                    charSequence = "0";
                try {
                jobSheetJson.put("apx_lbr_cost",String.valueOf(charSequence));
                // getDouble also parses the numeric strings stored by put; if txtvalue or
                // apx_other is absent or not numeric it throws, and the total keeps its previous
                // text.
                totalEstimatedAmountIn.setText(String.valueOf(jobSheetJson.getDouble("txtvalue")+jobSheetJson.getDouble("apx_lbr_cost")+jobSheetJson.getDouble("apx_other")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same as the labour field: empty text is taken as "0". A JSONException is caught, a bad
        // value is only logged and the subscription keeps running.
        RxTextView.textChanges(estimatedMiscellaneousExpanseIn).debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CharSequence charSequence) {
                if (TextUtils.isEmpty(charSequence))
                    charSequence = "0";
                try {
                    // Stores the raw text, so a value such as 12.5 is kept as the string "12.5"
                    // and converted to a number only when summed.
                    jobSheetJson.put("apx_other",String.valueOf(charSequence));
                    totalEstimatedAmountIn.setText(String.valueOf(jobSheetJson.getDouble("txtvalue")+jobSheetJson.getDouble("apx_lbr_cost")+jobSheetJson.getDouble("apx_other")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // The null check covers calls made before onContentReady has found the views, when
            // there is nothing to update yet; once the views exist, each time the page becomes
            // visible the total is recomputed from the JSON so an item added in the previous step
            // is reflected.
            if(totalEstimatedAmountIn!=null){
                try {
                    totalEstimatedAmountIn.setText(String.valueOf(jobSheetJson.getDouble("txtvalue")+jobSheetJson.getDouble("apx_lbr_cost")+jobSheetJson.getDouble("apx_other")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_job_sheet_entry;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result with data for the approver request is handled; on cancel the
            // previous title and inspected_by stay as they were. The name is shown as the row
            // title and the id is stored under inspected_by.
            if (null != data && requestCode == EMPLOYEE) {
                approvedBy.setTitle(data.getStringExtra("name"));
                try {
                    jobSheetJson.put("inspected_by", data.getStringExtra("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Flushes the fields into the JSON before moving on, storing "0" for any empty field. The
     * total is copied from what the total field currently shows rather than recomputed, and
     * apx_other and apx_lbr_cost overwrite whatever the debounced watchers last wrote.
     */
    public void goForward(){
        try {

            jobSheetJson.put("apx_other", TextUtils.isEmpty(String.valueOf(estimatedMiscellaneousExpanseIn.getText()))?"0":String.valueOf(estimatedMiscellaneousExpanseIn.getText()));
            jobSheetJson.put("total_apx_amount",TextUtils.isEmpty(String.valueOf(totalEstimatedAmountIn.getText()))?"0":String.valueOf(totalEstimatedAmountIn.getText()));
            jobSheetJson.put("apx_lbr_cost",TextUtils.isEmpty(String.valueOf(estimateLabourChargeIn.getText()))?"0":String.valueOf(estimateLabourChargeIn.getText()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
