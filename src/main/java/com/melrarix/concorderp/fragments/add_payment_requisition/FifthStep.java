/*
 * Shows a read-only review of a payment requisition, filling text fields and a horizontal image
 * strip from data held by the hosting PaymentRequisitionEntry activity. Views are bound once in
 * onContentReady. Each time the page becomes visible, setUserVisibleHint pulls the header JSON,
 * the detail record, the image list and the site name from the activity and writes them into the
 * views. Because filling depends on both steps, nothing is shown if the visibility hint arrives
 * before the views exist.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.PaymentRequisitionEntry;
import com.melrarix.concorderp.adapters.Images_Adapter;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FifthStep extends BaseCommonFragment {
     TextView dateText, divisionText, paymentModeText, siteNameText, accountNameText, descriptionText,amountText;
     RecyclerView recyclerView;
     Images_Adapter imagesAdapter;
    private String site_name;
    String userId,token,mainUrl;
    ArrayList<String> images;
    /**
     * jsonObject1 supplies req_date, division and paymode; payReqDtRecords supplies account_name,
     * description and amount.
     */
    JSONObject jsonObject1,payReqDtRecords;
    private Context mcontext;

    @Override
    protected int getLayoutId() {
        return R.layout.fifth_step_paymentr_review;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        // getArguments must be non-null here, or the first getString throws a
        // NullPointerException.
        Bundle b = getArguments();
        userId = b.getString("user_id");
        token = b.getString("token");
        mainUrl = b.getString("main_url");
        dateText = (TextView) view.findViewById(R.id.selected_date);
        divisionText = (TextView) view.findViewById(R.id.division);
        accountNameText = (TextView) view.findViewById(R.id.account_name);
        paymentModeText = (TextView) view.findViewById(R.id.payment_mode);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        amountText = (TextView) view.findViewById(R.id.amount);
        descriptionText = (TextView) view.findViewById(R.id.description);
        siteNameText = (TextView) view.findViewById(R.id.selected_site_name);
        // mcontext is set in onAttach, which runs before the view is built; the list starts null
        // and is filled later through updateList.
        imagesAdapter = new Images_Adapter(mcontext, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        imagesAdapter.setClose_allowed(false);
        recyclerView.setAdapter(imagesAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads on every switch to visible, so changes made in earlier steps show when the user
        // comes back to this page.
        if(isVisibleToUser) {

            // dateText is still null until onContentReady has run, so an early visibility hint
            // fills nothing.
            if (dateText != null) {
                if (getActivity() != null) {
                    jsonObject1 =((PaymentRequisitionEntry) getActivity()).getJsonObject1();
                    payReqDtRecords = ((PaymentRequisitionEntry) getActivity()).getPay_req_dt_records();
                    images=((PaymentRequisitionEntry) getActivity()).getImages();
                    siteNameText.setText(((PaymentRequisitionEntry) getActivity()).getSite_name());


                try {

                    // All six values are read before any text is set, so one missing key (say no
                    // "amount") throws before the first setText. Every field and the image list
                    // then keep their old content, and only the site name has already been
                    // updated.
                    String expense_date = jsonObject1.getString("req_date");
                    String division = jsonObject1.getString("division");
                    String paymode_name = jsonObject1.getString("paymode");
                    String account_head_name = payReqDtRecords.getString("account_name");
                    String description = payReqDtRecords.getString("description");
                    String amount = payReqDtRecords.getString("amount");
                    dateText.setText(expense_date);
                    divisionText.setText(division);
                    paymentModeText.setText(paymode_name);
                    accountNameText.setText(account_head_name);
                    descriptionText.setText(description);
                    // The rs_ string resource is put in front of the amount text.
                    amountText.setText(mContext.getString(R.string.rs_) + amount);
                    imagesAdapter.updateList(images);

                    } catch (JSONException e) {
                   e.printStackTrace();
                }
            }
         }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept apart from the base class's mContext; the images adapter receives this one.
        mcontext = context;
    }
}
