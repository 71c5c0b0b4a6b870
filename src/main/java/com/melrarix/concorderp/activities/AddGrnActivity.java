/*
 * Gathers the entry fields for a goods receipt into one public static JSONObject and then opens
 * GrnConfirmActivity. These fields are the bill, challan and LR numbers with their dates, plus
 * amount, transporter, gate pass and vendor. onCreate wires the views and listeners and finally
 * builds that object from a template whose dates all hold the 1970-01-01 default. onResume copies
 * any non-default values back into the views, so coming back to this screen shows what was entered
 * before. Submit checks each number and date pair, writes it into the object and stops at the
 * first incomplete pair; a broadcast with action ACTION_GRN_SAVED closes the screen, and that
 * receiver is released in onDestroy.
 */
package com.melrarix.concorderp.activities;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGrnActivity extends CommonBaseActivity {
    EditText siteName, billNo, gatePassNo, lrNo, challanNo,amount,transporter;
    TextView  billDate, lrDate, challanDate;
    CustomLayoutForTouch   lrDateTouch, challanDateTouch, billDateTouch;
    MaterialRippleLayout submitButton, backIcon;
    /**
     * Read from the vendor_id extra in onResume rather than onCreate, and written as party_id on
     * submit, replacing the template's "0".
     */
    String vendorId;
    /**
     * Static, so it outlives this instance and is replaced with a fresh template each time
     * onCreate runs. The submit handler writes to it and onResume reads from it, and both rely on
     * onCreate having built it first.
     */
    public  static JSONObject jsonObject;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_grn);

        IntentFilter fil = new IntentFilter("ACTION_GRN_SAVED");
        // Any broadcast with this action that arrives while the receiver is registered finishes
        // the activity.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                AddGrnActivity.this.finish();

            }
        };
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws, so the two must stay matched.
        registerReceiver(broadcastReceiver, fil);

        billNo = (EditText) findViewById(R.id.billno);
        transporter = (EditText) findViewById(R.id.transport_driver);
        gatePassNo = (EditText) findViewById(R.id.gate_pass_no);
        amount = (EditText) findViewById(R.id.amount);
        billDate = (TextView) findViewById(R.id.bill_no_date_tv);
        submitButton = (MaterialRippleLayout) findViewById(R.id.submit);
        billDateTouch=(CustomLayoutForTouch) findViewById(R.id.bill_no_date_touch);
        lrDateTouch = (CustomLayoutForTouch) findViewById(R.id.lr_date_touch);
        challanDateTouch = (CustomLayoutForTouch) findViewById(R.id.challan_date_touch);
        lrNo = (EditText) findViewById(R.id.lr_no);
        challanNo = (EditText) findViewById(R.id.challan_no);
        lrDate = (TextView) findViewById(R.id.lr_date_tv);
        challanDate = (TextView) findViewById(R.id.challan_date_tv);
        siteName = (EditText) findViewById(R.id.site_name);
        lrDateTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(lrNo.getText().toString())) {
                    Toast.makeText(AddGrnActivity.this, "Enter Lr number first", Toast.LENGTH_SHORT).show();
                }
                // The picker opens on today's date unless the field already holds a date, in which
                // case it reopens on that date.
                Calendar now = Calendar.getInstance();
                int dy = now.get(Calendar.DATE);
                int mnth = now.get(Calendar.MONTH);
                int yr = now.get(Calendar.YEAR);
                // The field text is split on "-", so index 0 is the day, index 1 the one-based
                // month and index 2 the year. The month is lowered by one because DatePickerDialog
                // takes a zero-based month: text with month 4 gives the picker 3. Text in any
                // other layout makes parseInt or the array index throw.
                if (!TextUtils.isEmpty(lrDate.getText().toString())){
                    dy=Integer.parseInt(lrDate.getText().toString().split("-")[0]);
                    mnth=Integer.parseInt(lrDate.getText().toString().split("-")[1])-1;
                    yr=Integer.parseInt(lrDate.getText().toString().split("-")[2]);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddGrnActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


                        // monthOfYear is zero-based, so one is added and March is stored as 3. The
                        // parse above subtracts it again before passing it to the picker, so the
                        // two stay consistent.
                        lrDate.setText( + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, yr, mnth, dy);
                datePickerDialog.show();
            }
        });
        // Same flow as the LR date picker, reading and writing the challan date field.
        challanDateTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(challanNo.getText().toString())) {
                    Toast.makeText(AddGrnActivity.this, "Enter Challan number first", Toast.LENGTH_SHORT).show();
                }
                Calendar now = Calendar.getInstance();
                int dy = now.get(Calendar.DATE);
                int mnth = now.get(Calendar.MONTH);
                int yr = now.get(Calendar.YEAR);
                if (!TextUtils.isEmpty(challanDate.getText().toString())){
                    dy=Integer.parseInt(challanDate.getText().toString().split("-")[0]);
                    mnth=Integer.parseInt(challanDate.getText().toString().split("-")[1])-1;
                    yr=Integer.parseInt(challanDate.getText().toString().split("-")[2]);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddGrnActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


                        // Same one-based month layout as the LR date, so the round trip through
                        // the picker keeps it consistent.
                        challanDate.setText( + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, yr, mnth, dy);
                datePickerDialog.show();
            }
        });
        // Same flow as the LR date picker, reading and writing the bill date field.
        billDateTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(billNo.getText().toString())) {
                    Toast.makeText(AddGrnActivity.this, "Enter bill number first", Toast.LENGTH_SHORT).show();
                }
                Calendar now = Calendar.getInstance();
                int dy = now.get(Calendar.DATE);
                int mnth = now.get(Calendar.MONTH);
                int yr = now.get(Calendar.YEAR);
                if (!TextUtils.isEmpty(billDate.getText().toString())){
                    dy=Integer.parseInt(billDate.getText().toString().split("-")[0]);
                    mnth=Integer.parseInt(billDate.getText().toString().split("-")[1])-1;
                    yr=Integer.parseInt(billDate.getText().toString().split("-")[2]);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddGrnActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


                        // Same one-based month layout as the LR date, so the round trip through
                        // the picker keeps it consistent.
                        billDate.setText( + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, yr, mnth, dy);
                datePickerDialog.show();
            }
        });

        backIcon = (MaterialRippleLayout) findViewById(R.id.backicon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon behaves like the system back key, so no data is written to the
                // object.
                onBackPressed();
            }
        });

        // Checks the three pairs in a fixed order, bill, then challan, then LR, and returns at the
        // first incomplete one. On that tap the later pairs and the plain fields are not written,
        // and GrnConfirmActivity is not opened.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // A non-empty bill number is stored before its date is checked, so a rejected tap
              // still leaves the number in the object.
              if(!TextUtils.isEmpty(billNo.getText().toString())){
                  try {
                      jsonObject.put("bill_no",billNo.getText().toString());
                  } catch (JSONException e) {
                      Crashlytics.logException(e);
                      e.printStackTrace();
                  }
                  try {
                      // A bill number with an empty date field is rejected when the stored
                      // bill_date is still the 1970-01-01 default.
                      if(TextUtils.isEmpty(billDate.getText().toString())&&jsonObject.getString("bill_date").equalsIgnoreCase("1970-01-01") ){
                          Toast.makeText(AddGrnActivity.this, "Enter date"+" for bill number", Toast.LENGTH_SHORT).show();
                          return;
                      }
                  } catch (JSONException e) {
                      Crashlytics.logException(e);
                      e.printStackTrace();
                  }
              }
                try {
                    // A filled date field is converted with DateReverse.reverseDateddtoyyyy and
                    // stored before the number is checked, so the date stays in the object even
                    // when this tap stops for a missing bill number. With the step above, a pair
                    // passes only when it has both a number and a date, or neither.
                    if(!TextUtils.isEmpty(billDate.getText().toString())){
                        jsonObject.put("bill_date",DateReverse.reverseDateddtoyyyy(billDate.getText().toString()));
                        if(TextUtils.isEmpty(billNo.getText().toString())){
                            Toast.makeText(AddGrnActivity.this, "Enter "+" bill number", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                // The challan pair goes through the same two steps as the bill pair, under the
                // keys challan and challan_date.
                if(!TextUtils.isEmpty(challanNo.getText().toString())){
                    try {
                        jsonObject.put("challan",challanNo.getText().toString());
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    try {
                        // The stored date counts as given once an earlier submit wrote one, even
                        // if the date field is now empty.
                        if(TextUtils.isEmpty(challanDate.getText().toString())&&jsonObject.getString("challan_date").equalsIgnoreCase("1970-01-01") ){
                            Toast.makeText(AddGrnActivity.this, "Enter date"+" for Challan number", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
                try {
                    if(!TextUtils.isEmpty(challanDate.getText().toString())){
                        jsonObject.put("challan_date",DateReverse.reverseDateddtoyyyy(challanDate.getText().toString()));
                        if(TextUtils.isEmpty(challanNo.getText().toString())){
                            Toast.makeText(AddGrnActivity.this, "Enter "+" Challan number", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
              // The LR pair goes through the same two steps, under the keys lrno and lr_date.
              if(!TextUtils.isEmpty(lrNo.getText().toString())){
                  try {
                      jsonObject.put("lrno",lrNo.getText().toString());
                  } catch (JSONException e) {
                      Crashlytics.logException(e);
                      e.printStackTrace();
                  }
                  try {
                      if(TextUtils.isEmpty(lrDate.getText().toString())&&jsonObject.getString("lr_date").equalsIgnoreCase("1970-01-01") ){
                          Toast.makeText(AddGrnActivity.this, "Enter date"+" for Lr number", Toast.LENGTH_SHORT).show();
                          return;
                      }
                  } catch (JSONException e) {
                      Crashlytics.logException(e);
                      e.printStackTrace();
                  }
              }
                try {
                    if(!TextUtils.isEmpty(lrDate.getText().toString())){
                        jsonObject.put("lr_date",DateReverse.reverseDateddtoyyyy(lrDate.getText().toString()));
                        if(TextUtils.isEmpty(lrNo.getText().toString())){
                            Toast.makeText(AddGrnActivity.this, "Enter "+" Lr number", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

                // Reached only when all three pairs pass. These fields are written whatever their
                // content, so an empty amount field stores "" over the template's "0".
                try {
                    GeneralUtility.log(vendorId+"    ");
                    // If the vendor_id extra was absent, vendorId is null, and org.json's put
                    // removes party_id instead of storing a value.
                    jsonObject.put("party_id",vendorId);
                    jsonObject.put("vendor",siteName.getText().toString());
                    jsonObject.put("amount",amount.getText().toString());
                    jsonObject.put("transporter",transporter.getText().toString());
                    jsonObject.put("gatepassno",gatePassNo.getText().toString());
               // No extras are attached here; the entered values are carried only by the static
               // object.
               Intent intent=new Intent(AddGrnActivity.this,GrnConfirmActivity.class);
                startActivity(intent);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }


            }
        });

        // The site name comes from the sitename extra here and again in onResume, which overwrites
        // anything typed into it.
        siteName.setText(getIntent().getStringExtra("sitename"));
       try {
           // Built last in onCreate, which still runs before any click or onResume can, so every
           // handler finds it set. The template holds every key that submit and onResume read with
           // getString, which throws JSONException for a missing key.
           jsonObject = new JSONObject("{\"party_id\":\"0\",\"bill_no\":\"\",\"bill_date\":\"1970-01-01\",\"amount\":\"0\",\"transporter\":\"\",\"lrno\":\"\",\"lr_date\":\"1970-01-01\",\"challan\":\"\",\"challan_date\":\"1970-01-01\",\"gatepassno\":\"\"}");
       }catch (JSONException e){
           Crashlytics.logException(e);
           e.printStackTrace();
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read again on every resume, so the vendor id always reflects the intent that
        // started this activity.
        vendorId = getIntent().getStringExtra("vendor_id");
        siteName.setText(getIntent().getStringExtra("sitename"));
        try {
            // Values are copied back into the fields on each resume, dates as day-month-year.
            // Empty strings and the 1970-01-01 default are skipped, so those fields keep whatever
            // they already show.
            if(jsonObject!=null){
                if(!TextUtils.isEmpty(jsonObject.getString("bill_no"))){
                    billNo.setText(jsonObject.getString("bill_no"));
                }
                if(!TextUtils.isEmpty(jsonObject.getString("bill_date"))&&!jsonObject.getString("bill_date").equalsIgnoreCase("1970-01-01")){
                    // Converted back with DateReverse.reverseDateyyyytodd, the counterpart of the
                    // conversion used in submit.
                    billDate.setText(DateReverse.reverseDateyyyytodd(jsonObject.getString("bill_date")));
                }
                if(!TextUtils.isEmpty(jsonObject.getString("amount"))){
                    amount.setText(jsonObject.getString("amount"));
                }
                if(!TextUtils.isEmpty(jsonObject.getString("transporter"))){
                    transporter.setText(jsonObject.getString("transporter"));
                }
                if(!TextUtils.isEmpty(jsonObject.getString("lrno"))){
                    lrNo.setText(jsonObject.getString("lrno"));
                }
                if(!TextUtils.isEmpty(jsonObject.getString("lr_date"))&&!jsonObject.getString("lr_date").equalsIgnoreCase("1970-01-01")){
                    lrDate.setText(DateReverse.reverseDateyyyytodd(jsonObject.getString("lr_date")));
                }
                if(!TextUtils.isEmpty(jsonObject.getString("challan"))){
                    challanNo.setText(jsonObject.getString("challan"));
                }
                if(!TextUtils.isEmpty(jsonObject.getString("challan_date"))&&!jsonObject.getString("challan_date").equalsIgnoreCase("1970-01-01")){
                    challanDate.setText(DateReverse.reverseDateyyyytodd(jsonObject.getString("challan_date")));
                }
                if(!TextUtils.isEmpty(jsonObject.getString("gatepassno"))){
                    gatePassNo.setText(jsonObject.getString("gatepassno"));
                }
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate; leaving it registered would leak it
        // together with the destroyed activity.
        unregisterReceiver(broadcastReceiver);
    }
}
