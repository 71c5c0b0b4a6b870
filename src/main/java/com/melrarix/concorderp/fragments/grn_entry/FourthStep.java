/*
 * Shows a read-only summary of the GRN built up in the host activity's shared JSON object before
 * it is confirmed. onContentReady binds the text views and keeps a reference to the activity's
 * getJsonObject2 result; setUserVisibleHint fills the views each time the fragment becomes
 * visible, so it shows values set by earlier steps. The GRN date is taken from the activity's
 * getGrndate rather than from the JSON.
 */
package com.melrarix.concorderp.fragments.grn_entry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.GRNStepWiseEntryActivity;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.DateReverse;

import org.json.JSONObject;

public class FourthStep extends BaseCommonFragment {
    private TextView vendor, grn_date, po, billno, billno_date, amount, lrdate, lr_no, challannodate, challan_no, gatepassno, transport_driver, rec_location, received_by;
    private JSONObject jsonObject2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grn_confirm;
    }

    @Override
    protected void onContentReady(View parent_view, Bundle savedInstanceState) {
        jsonObject2 = ((GRNStepWiseEntryActivity)getActivity()).getJsonObject2();

        vendor = (TextView) parent_view.findViewById(R.id.vendor);
        grn_date = (TextView) parent_view.findViewById(R.id.grn_date);
        rec_location = (TextView) parent_view.findViewById(R.id.rec_location);
        received_by = (TextView) parent_view.findViewById(R.id.received_by);
        po = (TextView) parent_view.findViewById(R.id.po);
        billno = (TextView) parent_view.findViewById(R.id.billno);
        billno_date = (TextView) parent_view.findViewById(R.id.billno_date);
        amount = (TextView) parent_view.findViewById(R.id.amount);
        lrdate = (TextView) parent_view.findViewById(R.id.lrdate);
        lr_no = (TextView) parent_view.findViewById(R.id.lr_no);
        challannodate = (TextView) parent_view.findViewById(R.id.challannodate);
        challan_no = (TextView) parent_view.findViewById(R.id.challan_no);
        gatepassno = (TextView) parent_view.findViewById(R.id.gatepassno);
        transport_driver = (TextView) parent_view.findViewById(R.id.transport_driver);

    }

    /**
     * The null checks cover the hint arriving before onContentReady has bound the views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {

                if (grn_date != null){
                    if (getActivity()!=null)
                        grn_date.setText(((GRNStepWiseEntryActivity)getActivity()).getGrndate());
                }

                if (vendor != null)
                    vendor.setText(jsonObject2.getString("vendor"));

                if(po!=null)
                    po.setText(String.format("%s-%s(%s)", jsonObject2.getString("po_no"), jsonObject2.getString("po_sno"), jsonObject2.getString("po_date")));

                if(billno!=null)
                    billno.setText(jsonObject2.getString("bill_no"));

                // An empty date or "1970-01-01" is shown blank; any other date is passed through
                // DateReverse.reverseDateyyyytodd.
                if(billno_date!=null)
                    billno_date.setText(!TextUtils.isEmpty(jsonObject2.getString("bill_date")) && !jsonObject2.getString("bill_date").equalsIgnoreCase("1970-01-01") ? DateReverse.reverseDateyyyytodd(jsonObject2.getString("bill_date")) : "");

                if(amount!=null)
                    amount.setText(jsonObject2.getString("grn_totalamt"));

                if(lrdate!=null)
                    lrdate.setText(!TextUtils.isEmpty(jsonObject2.getString("lr_date")) && !jsonObject2.getString("lr_date").equalsIgnoreCase("1970-01-01") ? DateReverse.reverseDateyyyytodd(jsonObject2.getString("lr_date")) : "");

                if(lr_no!=null)
                    lr_no.setText(jsonObject2.getString("lrno"));

                if(challannodate!=null)
                    challannodate.setText(!TextUtils.isEmpty(jsonObject2.getString("challan_date")) && !jsonObject2.getString("challan_date").equalsIgnoreCase("1970-01-01") ? DateReverse.reverseDateyyyytodd(jsonObject2.getString("challan_date")) : "");

                if(challan_no!=null)
                    challan_no.setText(jsonObject2.getString("challan"));

                if(gatepassno!=null)
                    gatepassno.setText(jsonObject2.getString("gatepassno"));

                if(transport_driver!=null)
                    transport_driver.setText(jsonObject2.getString("transporter"));

                // rec_location and received_by fall back to "NA" when absent, unlike the other
                // keys, whose getString throws.
                if (rec_location != null)
                    rec_location.setText(jsonObject2.has("rec_location") ? jsonObject2.getString("rec_location") : "NA");

                if (received_by != null)
                    received_by.setText(jsonObject2.has("received_by") ? jsonObject2.getString("received_by") : "NA");

            } catch (Exception e) {
                // A missing key throws here and stops filling, so views after the failing field
                // keep their earlier text.
                e.printStackTrace();
            }

        }
    }
}
