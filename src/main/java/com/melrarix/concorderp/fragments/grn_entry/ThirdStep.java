/*
 * Third step of a step-wise goods-receipt entry, where the user fills in bill, date, location,
 * receiver and transport details and sees the computed total amount. It shares two JSON objects, a
 * vendor id and an item list with the hosting GRNStepWiseEntryActivity, and writes its results
 * into json2, which that activity holds. onContentReady binds the views and pickers, and it must
 * run before setUserVisibleHint does anything, because of the companyName null check. Each time
 * the page becomes visible, the totals are worked out again from the item list. Picker results
 * arrive in onActivityResult, and goForward copies the typed fields into json2 before the flow
 * moves on.
 */
package com.melrarix.concorderp.fragments.grn_entry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.GRNStepWiseEntryActivity;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.DateReverse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdStep extends BaseCommonFragment implements ConcordCalenderview.EventHandler {

	EditText amount;
	EditText transporter;
	EditText gatePassNo;
	EditText vehicleNo;
	EditText manualSlipNo;
	ConcordEdittext grnDate;
	ConcordEdittext recLocation;
	ConcordEdittext recBy;
	EditText billNo;
	TextView billNoDate;
	CustomLayoutForTouch billNoDateTouch;
	private ConcordCalenderview concordCalenderview;
	/**
	 * jsonObject holds the chosen party's tax settings and account name, and json2 is the GRN
	 * record being built up. Both are owned by the activity, so a put here is visible to the other
	 * steps.
	 */
	private JSONObject jsonObject,json2;
	private ArrayList<JSONObject> arrayList;
	private String main_url,user_id,token;
	private BroadcastReceiver broadcastReceiver1;
	MaterialRippleLayout submitButton;
	private String vendor_id;
	TextView companyName;
	/**
	 * Request codes that tell apart the two CommonSelectedList results handled in
	 * onActivityResult.
	 */
	private static final int LOCATION=500;
	private static final int RECEIVED_BY=600;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_grn;
	}

	@Override
	protected void onContentReady(View view, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		user_id = bundle.getString("user_id");
		token = bundle.getString("token");
		main_url = bundle.getString("main_url");
		json2 = ((GRNStepWiseEntryActivity)getActivity()).getJsonObject2();
		jsonObject = ((GRNStepWiseEntryActivity)getActivity()).getJsonObject();
		vendor_id = ((GRNStepWiseEntryActivity)getActivity()).getVendor_id();
		arrayList = ((GRNStepWiseEntryActivity)getActivity()).getArrayList();

		// Single-date calendar, since range selection is off. Picks arrive through onDaySelected
		// on this fragment.
		concordCalenderview = new ConcordCalenderview(mContext);
		concordCalenderview.setRange_allowed(false);
		concordCalenderview.setEventHandler(this);
		companyName = (TextView)view.findViewById(R.id.company_name);
		billNo = (EditText)view.findViewById(R.id.billno);
		grnDate = (ConcordEdittext)view.findViewById(R.id.grn_date_in);
		vehicleNo = (EditText)view.findViewById(R.id.vehicle_no);
		manualSlipNo = (EditText)view.findViewById(R.id.manual_slip_no);
		transporter = (EditText)view.findViewById(R.id.transport_driver);
		recLocation = (ConcordEdittext)view.findViewById(R.id.rec_location_in);
		recBy = (ConcordEdittext)view.findViewById(R.id.rec_by_in);
		gatePassNo = (EditText)view.findViewById(R.id.gate_pass_no);
		amount = (EditText)view.findViewById(R.id.amount);
		billNoDate =(TextView)view.findViewById(R.id.bill_no_date_tv);
		grnDate = (ConcordEdittext)view.findViewById(R.id.grn_date_in);
		submitButton = (MaterialRippleLayout)view.findViewById(R.id.submit);


		grnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				concordCalenderview.show();
			}
		});
		billNoDateTouch = (CustomLayoutForTouch)view.findViewById(R.id.bill_no_date_touch);

		// A bill date is allowed only once a bill number exists. Returning false on an empty bill
		// number leaves that touch unconsumed, while every other event returns true.
		billNoDateTouch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on ACTION_UP opens one picker per tap instead of one per touch
				// event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(TextUtils.isEmpty(billNo.getText().toString())){
						Toast.makeText(mContext, "Enter bill number first", Toast.LENGTH_SHORT).show();
						return false;
					}
					// Defaults to today when no bill date has been chosen yet.
					Calendar c = Calendar.getInstance();

					int currentDay = c.get(Calendar.DAY_OF_MONTH);
					int currentMont = c.get(Calendar.MONTH);
					int currentYear = c.get(Calendar.YEAR);

					// the shown date is d-M-yyyy with a 1-based month; the picker wants a 0-based one
					if(!TextUtils.isEmpty(billNoDate.getText().toString())){
						currentDay =Integer.parseInt(billNoDate.getText().toString().split("-")[0]);
						currentMont =Integer.parseInt(billNoDate.getText().toString().split("-")[1]) - 1;
						currentYear =Integer.parseInt(billNoDate.getText().toString().split("-")[2]);
					}

					DatePickerDialog picker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
							// Writes the date back as d-M-yyyy with the month made 1-based again,
							// so the parsing above can read it on the next tap.
							billNoDate.setText(dayOfMonth+"-"+(monthOfYear+1)+"-"+year);
						}
					}, currentYear, currentMont, currentDay);
					picker.show();
				}
				return true;
			}
		});

		recLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same list screen serves both pickers. The api URL, the title and the request
				// code decide what it loads and where the result goes, and the chosen item comes
				// back as "id" and "name" extras.
				Intent intent = new Intent(mContext, CommonSelectedList.class);
				HashMap<String,String> params = new HashMap<>();
				params.put("user_id",user_id);
				params.put("token",token);
				intent.putExtra("api",main_url+"/app/api.php?s=app_fill_spinner&for=Location");
				intent.putExtra("params",params);
				intent.putExtra("id_key","id");
				intent.putExtra("ismulti",false);
				intent.putExtra("id_name","name");
				intent.putExtra("title","Received Location");
				startActivityForResult(intent,LOCATION);
			}
		});

		recBy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommonSelectedList.class);
				HashMap<String,String> params = new HashMap<>();
				params.put("user_id",user_id);
				params.put("token",token);
				intent.putExtra("api",main_url+"/app/api.php?s=app_fill_employee");
				intent.putExtra("params",params);
				intent.putExtra("id_key","id");
				intent.putExtra("ismulti",false);
				intent.putExtra("id_name","name");
				intent.putExtra("title","Recieved from");
				startActivityForResult(intent,RECEIVED_BY);
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on every visit, so the totals reflect any item edits made in earlier steps.
		if(isVisibleToUser && companyName!=null){
			try {
				if (arrayList!=null){
					// Example: net amounts summing to 1000, discount_percentage 5, vat_tax_id set
					// with tax_rate 18 and vat_inclusive 0 give discount 50, tax 180 and final
					// 1000 + 180 - 50 = 1130.
					double total_item_amt = 0, final_amount,vat_amount=0;
					for(int i=0;i<arrayList.size();i++){
						JSONObject jsonObject1 = arrayList.get(i);

						// A JSONException here is caught per row, so a row missing a key adds only
						// what was read before the throw, and the loop goes on.
						try {
							// Only rows with a received quantity count toward the item total.
							if (!TextUtils.isEmpty(jsonObject1.getString("rec_qty")) && !jsonObject1.isNull("rec_qty")) {
								total_item_amt = total_item_amt + jsonObject1.getDouble("item_amount_net");
							}
							// Row taxes are summed from rows that carry their own tax id and a
							// non-empty tax_amount. The sum is used only when the party has no
							// header-level tax.
							if (jsonObject1.getInt("row_vat_tax_id")!=0 && jsonObject1.has("tax_amount") && !jsonObject1.isNull("tax_amount") && !TextUtils.isEmpty(jsonObject1.getString("tax_amount"))){
								vat_amount = vat_amount+Double.parseDouble(jsonObject1.getString("tax_amount"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Clearing the total first means that if a later lookup throws, json2 holds an
					// empty total instead of the value from the previous visit.
					json2.put("grn_totalamt", "");
					json2.put("total_item_final", String.valueOf(total_item_amt));

					String discount_amount_percentage;
					if(json2.has("discount_percentage") && json2.getDouble("discount_percentage")>0){
						discount_amount_percentage = String.valueOf(total_item_amt * json2.getDouble("discount_percentage") / 100.0);
					}else{
						discount_amount_percentage = String.valueOf(0.0);
					}

					json2.put("discount", discount_amount_percentage);

					// set vat amount
					if (jsonObject.getInt("vat_tax_id")!=0){
						String flat_amount = String.valueOf(total_item_amt * jsonObject.getDouble("tax_rate") / 100.0);
						if (jsonObject.getInt("vat_inclusive")==0){
							json2.put("total_tax_amount",flat_amount);
						}else{
							json2.put("total_tax_amount","0");
						}

					}else {
						json2.put("total_tax_amount", String.valueOf(vat_amount));
					}

					// The tax is read back from json2, so both the header-rate and row-sum cases
					// feed the same formula.
					final_amount = total_item_amt+json2.getDouble("total_tax_amount") - (Double.parseDouble(discount_amount_percentage));

					// The final amount is split into the stored total and a round-off part, and
					// only the total is shown in the amount field.
					json2.put("grn_totalamt", getIntegerPart(final_amount));
					json2.put("round_off",getRoundOffPart(final_amount));

					amount.setText(json2.getString("grn_totalamt"));
				}
				companyName.setText(jsonObject.getString("account_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or one with no data leaves the fields and json2 unchanged.
		if (resultCode==Activity.RESULT_OK && data!=null){
			switch (requestCode){
				case LOCATION:{
					recLocation.setText(data.getStringExtra("name"));
					try {
						// Each pick stores both the id and the display name under separate keys.
						json2.put("location_id",data.getStringExtra("id"));
						json2.put("rec_location", data.getStringExtra("name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case RECEIVED_BY:{
					recBy.setText(data.getStringExtra("name"));
					try {
						json2.put("rec_by",data.getStringExtra("id"));
						json2.put("received_by", data.getStringExtra("name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}


	/**
	 * Collects the typed fields into json2. The first two puts sit in their own try blocks so a
	 * failure there does not stop the rest from being written.
	 */
	public void goForward() {
		try {
			json2.put("bill_no", billNo!=null?billNo.getText().toString():"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The shown d-M-yyyy text passes through DateReverse before it is stored.
			json2.put("bill_date", DateReverse.reverseDateddtoyyyy(billNoDate.getText().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json2.put("party_id", vendor_id);
			json2.put("vendor", companyName.getText().toString());
			json2.put("amount", amount.getText().toString());
			json2.put("transporter", transporter.getText().toString());
			json2.put("gatepassno", gatePassNo.getText().toString());
			json2.put("vehicle_no", vehicleNo.getText().toString());
			json2.put("manual_slip_no", manualSlipNo.getText().toString());
			// The party's VAT flags are copied as strings, and the challan and LR fields are
			// always sent blank from this step.
			json2.put("vat_inclusive", jsonObject.getString("vat_inclusive"));
			json2.put("vat_tax_id", jsonObject.getString("vat_tax_id"));
			json2.put("challan_date", "");
			json2.put("challan", "");
			json2.put("lr_date", "");
			json2.put("lrno", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDaySelected(Date date) {
		// The field shows a day-first date while the activity receives the server-format string
		// with time, so both are updated from the same Date.
		grnDate.setText(getUi_date_format("dd-MM-yyyy").format(date));
		((GRNStepWiseEntryActivity)getActivity()).setGrndate(getServer_date_format("yyyy-MM-dd HH:mm").format(date));
	}

	@Override
	public void onDayLongPress(Date date) {

	}

	@Override
	public void onRangeSelected(Date startDate, Date endDate) {

	}
}
