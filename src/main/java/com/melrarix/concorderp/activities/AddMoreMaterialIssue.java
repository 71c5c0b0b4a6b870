/*
 * Shows a form for one material-issue line, keeps its values in the JSON object issueParams, and
 * hands that object back to the calling screen as a string when the user saves. onCreate either
 * parses an "edit_data" extra into issueParams or fills it with defaults. Taps on the group, item
 * and vehicle/party fields open CommonSelectedList for a result, and onActivityResult copies the
 * chosen ids and names into issueParams. Picking an item, or opening in edit mode, calls
 * getItemInfo, whose response loads the unit list and then lets setUnitSpinner redraw the form
 * from issueParams. onStop cancels the tagged item-info request and onRestart sends it again if it
 * was still pending.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreMaterialIssue extends CommonBaseActivity{

	/**
	 * Switched to "edit" in onCreate when an "edit_data" extra is present, and checked in
	 * getItemInfo so that an edited line keeps its stored issue target.
	 */
	String mode ="add";
	/**
	 * The line being built, and what setUnitSpinner reads back into the form. It is null until
	 * onCreate assigns it, so the listeners that write into it only work once onCreate has run.
	 */
	JSONObject issueParams;
	private LinearLayout fillDetailsLayout;
	private TextInputLayout itemNameOut;
	private ConcordEdittext itemNameIn;
	private TextInputLayout itemGroupOut;
	private ConcordEdittext itemGroupIn;
	private ConcordEdittext remark;
	private TextInputLayout vehiclePartyOut;
	private ConcordEdittext vehiclePartyIn;
	private TextInputLayout issueToTextOut;
	private ConcordEdittext issueToTextIn;
	private TextInputLayout requestQuantityOut;
	private ConcordEdittext requestQuantityIn;
	private TextInputLayout issueQuantityOut;
	private ConcordEdittext issueQuantityIn;
	private TextInputLayout rateOut;
	private ConcordEdittext rateIn;
	private TextView availableBalance;
	public String main_url;
	public String user_id;
	public String token;
	private TextInputLayout weightQuantityOut;
	private ConcordEdittext weightQuantityIn;
	private AppCompatSpinner issueQuantityUnit;
	private AppCompatSpinner weightQuantityUnit;
	private LinearLayout buttons;
	private MaterialRippleLayout cancel;
	private MaterialRippleLayout save;
	private ScrollView scrollview;
	private RadioButton vehicle;
	private RadioButton party;
	private RadioButton other;
	private boolean form_enabled;
	private SwitchCompat swtch;
	private String item_group_id;
	private String item_id;
	private RadioGroup rdgReqPriority;
	/**
	 * Unit list from the last item-info response. Index i here is the same unit as position i in
	 * both unit spinners, and the spinner listeners depend on that to turn a position into
	 * munit_id and munit_name.
	 */
	private JSONArray unit_jsonarray;
	/**
	 * Request codes for startActivityForResult, used in onActivityResult to tell which picker
	 * answered.
	 */
	private final int ITEM_GROUP=100;
	private final int ITEM_NAME=200;
	private final int MACHINE=300;
	public SharedPreferences sharedPreferences;
	/**
	 * Unit names in the same order as unit_jsonarray; the shared spinner adapter is built from
	 * this list.
	 */
	ArrayList<String> unitNames;
	/**
	 * Volley tag for this activity's requests, so that onStop can cancel them all with one
	 * cancelAll call.
	 */
	String requestTag = getClass().getSimpleName();
	/**
	 * True from the moment getItemInfo sends a request until either callback runs; onStop and
	 * onRestart use it to resend a lookup cut off by the stop.
	 */
	private boolean itemInfoPending = false;



	/**
	 * Binds the views and attaches every listener, and must run after setContentView. All of the
	 * listeners write into issueParams rather than keeping state of their own.
	 */
	private void findViews() {
		fillDetailsLayout = findViewById(R.id.fill_details_linearlayout);
		itemGroupOut = findViewById(R.id. item_group_out );
		itemGroupIn = findViewById(R.id. item_group_in );
		remark = findViewById(R.id. remark );
		itemNameOut = findViewById(R.id. item_name_out );
		itemNameIn = findViewById(R.id. item_name_in );
		swtch = findViewById(R.id. swtch );
		rdgReqPriority = findViewById(R.id. rdg_req_priority );
		vehiclePartyOut= findViewById(R.id. vehicle_party_out );
		vehiclePartyIn = findViewById(R.id. vehicle_party_in );
		issueToTextOut = findViewById(R.id. issue_to_text_out );
		issueToTextIn = findViewById(R.id. issue_to_text_in );
		requestQuantityOut = findViewById(R.id. request_quantity_out );
		requestQuantityIn = findViewById(R.id. request_quantity_in );
		issueQuantityOut = findViewById(R.id. issue_quantity_out );
		issueQuantityIn = findViewById(R.id. issue_quantity_in );
		issueQuantityUnit = findViewById(R.id. issue_quantity_unit );
		rateOut = findViewById(R.id. rate_out );
		rateIn = findViewById(R.id. rate_in );
		availableBalance = findViewById(R.id. available_balance );
		weightQuantityOut = findViewById(R.id. weight_quantity_out );
		weightQuantityIn = findViewById(R.id. weight_quantity_in );
		weightQuantityUnit = findViewById(R.id. weight_quantity_unit );
		buttons = findViewById(R.id. buttons );
		cancel = findViewById(R.id.cancel);
		save = findViewById(R.id.save);
		scrollview=findViewById(R.id.scrollview);
		issueQuantityUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				try {
					// The chosen position is read back from unit_jsonarray at the same index, so
					// the spinner's adapter must stay in step with that array.
					issueParams.put("unit_id",unit_jsonarray.getJSONObject(position).getString("munit_id"));
					issueParams.put("unit_name",unit_jsonarray.getJSONObject(position).getString("munit_name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});

		weightQuantityUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				try {
					// Same lookup as the issue-unit spinner, but stored under the _wt keys used
					// for the weight quantity.
					issueParams.put("unit_id_wt",unit_jsonarray.getJSONObject(position).getString("munit_id"));
					issueParams.put("unit_name_wt",unit_jsonarray.getJSONObject(position).getString("munit_name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView parent) {

			}
		});


		// Opens a single-choice picker for the issue target. The id_key and id_name extras tell
		// the list which response fields to return, and the MACHINE branch of onActivityResult
		// reads them back under those same names.
		vehiclePartyIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(AddMoreMaterialIssue.this,CommonSelectedList.class);
				Map<String, String> params = new HashMap<>();
				params.put("user_id", user_id);
				params.put("token", token);
				// Only the vehicle and party choices set an api extra; with "other" checked this
				// field is hidden by the radio listener.
				if (rdgReqPriority.getCheckedRadioButtonId()==R.id.vehicle) {
					intent.putExtra("id_key", "id");
					intent.putExtra("id_name", "name");
					intent.putExtra("api",main_url+"/app/api.php?s=app_fill_machine");
				}else	if (rdgReqPriority.getCheckedRadioButtonId()==R.id.party){
					intent.putExtra("id_key", "account_id");
					intent.putExtra("id_name", "account_name");
					intent.putExtra("api",main_url+"/app/api.php?s=app_fill_account");
				}
				// The cast to HashMap is needed because putExtra takes a Serializable and the Map
				// interface is not one.
				intent.putExtra("params",(HashMap<String,String>)params);
				intent.putExtra("ismulti",false);
				intent.putExtra("title","Select Vehicle/Party/Employee");
				startActivityForResult(intent, MACHINE);
			}
		});

		// Only a valid form is saved: the text fields are copied into issueParams, the whole
		// object goes back to the caller as the "jsonObject" extra with RESULT_OK, and the screen
		// closes.
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateFields()) {

					try {

						// An empty quantity field is stored as "0", so the caller always gets a
						// number string; for example a blank request quantity becomes req_qty "0".
						if (!TextUtils.isEmpty(requestQuantityIn.getText().toString()))
							issueParams.put("req_qty", requestQuantityIn.getText().toString());
						else
							issueParams.put("req_qty", "0");

						if (!TextUtils.isEmpty(requestQuantityIn.getText().toString()))
							issueParams.put("req_qty", requestQuantityIn.getText().toString());
						else
							issueParams.put("req_qty", "0");

						if (!TextUtils.isEmpty(issueQuantityIn.getText().toString()))
							issueParams.put("mr_qty", issueQuantityIn.getText().toString());
						else
							issueParams.put("mr_qty", "0");

						if (!TextUtils.isEmpty(weightQuantityIn.getText().toString()))
							issueParams.put("weight", weightQuantityIn.getText().toString());
						else
							issueParams.put("weight", "0");

						// Rate and remark are copied as typed, empty text included, with no
						// fallback to "0".
						issueParams.put("rate", rateIn.getText().toString());
						issueParams.put("remark", remark.getText().toString());

						// issto_other is written only while "other" is checked, so for a vehicle
						// or party line it keeps whatever value it already had.
						if (rdgReqPriority.getCheckedRadioButtonId() == R.id.other) {
							issueParams.put("issto_other", issueToTextIn.getText().toString());
						}

						Intent intent = new Intent();
						// Sent as a string because the caller reads it under the "jsonObject" key
						// and parses it again.
						intent.putExtra("jsonObject", issueParams.toString());
						setResult(RESULT_OK, intent);
						finish();
						System.out.println(issueParams.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Keeps issueParams.issto in step with the radio choice and shows either the picker field
		// (vehicle, party) or the free-text field (other).
		rdgReqPriority.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.vehicle:
						try {
							// The chosen target is cleared only when the kind actually changes.
							// Re-checking the current kind, as setUnitSpinner does when it calls
							// check, keeps machine_id and "to". For example, going from VEH to
							// PARTY resets machine_id to "0" and "to" to "".
							if (!issueParams.optString("issto").equals("VEH")) {
								issueParams.put("machine_id","0");
								issueParams.put("to","");
								vehiclePartyIn.setText("");
							}
							issueParams.put("issto","VEH");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (vehiclePartyOut.getVisibility()==View.GONE){
							vehiclePartyOut.setVisibility(View.VISIBLE);
						}
						if (issueToTextOut.getVisibility()==View.VISIBLE){
							issueToTextOut.setVisibility(View.GONE);
						}

						break;
					case R.id.party:
						try {
							if (!issueParams.optString("issto").equals("PARTY")) {
								issueParams.put("machine_id","0");
								issueParams.put("to","");
								vehiclePartyIn.setText("");
							}
							issueParams.put("issto","PARTY");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (vehiclePartyOut.getVisibility()==View.GONE){
							vehiclePartyOut.setVisibility(View.VISIBLE);
						}
						if (issueToTextOut.getVisibility()==View.VISIBLE){
							issueToTextOut.setVisibility(View.GONE);
						}
						break;
					case R.id.other:
						// Choosing "other" always clears the picker text and sets machine_id to
						// "0", but leaves the "to" value in issueParams as it was.
						vehiclePartyIn.setText("");
						try {
							issueParams.put("issto","OTHER");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							issueParams.put("machine_id","0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (vehiclePartyOut.getVisibility()==View.VISIBLE){
							vehiclePartyOut.setVisibility(View.GONE);
						}
						if (issueToTextOut.getVisibility()==View.GONE){
							issueToTextOut.setVisibility(View.VISIBLE);
						}
						break;
				}
			}
		});

		// Stores the returnable flag as the string "1" or "0", the same form that setUnitSpinner
		// compares against when it restores the switch.
		swtch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					issueParams.put("isreturnable", isChecked?"1":"0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Opens a single-choice item-group picker; the result arrives in onActivityResult under
		// ITEM_GROUP.
		itemGroupIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(AddMoreMaterialIssue.this,CommonSelectedList.class);
				Map<String, String> params = new HashMap<>();
				params.put("user_id", user_id);
				params.put("token", token);
				intent.putExtra("api",main_url+"/app/api.php?s=app_fill_item_group");
				intent.putExtra("params",(HashMap<String,String>)params);
				intent.putExtra("id_key","id");
				intent.putExtra("ismulti",false);
				intent.putExtra("id_name","name");
				intent.putExtra("title","Select Item Group");
				startActivityForResult(intent, ITEM_GROUP);
			}
		});

		itemNameIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing group is sent as item_group_ids=0. TextUtils.isEmpty is also true for
				// null, so a null id never reaches the string concatenation below.
				if (item_group_id==null | TextUtils.isEmpty(item_group_id)){
					item_group_id="0";
				}
				Intent intent= new Intent(AddMoreMaterialIssue.this,CommonSelectedList.class);
				Map<String, String> params = new HashMap<>();
				params.put("user_id", user_id);
				params.put("token", token);
				// The group id travels in the query string, while user_id and token go in the
				// params map handed to the list screen.
				intent.putExtra("api",main_url+"/app/api.php?s=app_fill_item&item_group_ids="+item_group_id);
				intent.putExtra("params",(HashMap<String,String>)params);
				intent.putExtra("id_key","id");
				intent.putExtra("ismulti",false);
				intent.putExtra("id_name","name");
				intent.putExtra("title","Select Item");
				startActivityForResult(intent, ITEM_NAME);
			}
		});

		if (mode.equalsIgnoreCase("edit")){
			//fill missing details for MRS by hitting api
			try {
				item_id=issueParams.getString("item_id");
				getItemInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fails fast without a chosen item, showing a snackbar. Otherwise the issue-quantity check
	 * decides the result and reports its own error on the issueQuantityOut layout.
	 */
	private boolean validateFields() {
		boolean isvalid = true;
		if (TextUtils.isEmpty(itemNameIn.getText().toString())) {
			Snackbar.make(findViewById(android.R.id.content), R.string.select_item, Snackbar.LENGTH_SHORT).show();
			return false;
		}
		if (!GeneralUtility.verifyEdittext(issueQuantityIn, issueQuantityOut, getString(R.string.enter_issue_quantity))) {
			isvalid=false;
		}

		return isvalid;
	}

	/**
	 * Sets the default mode and the request tag; since the tag is the simple class name, every
	 * instance of this activity shares it.
	 */
	public AddMoreMaterialIssue() {
		mode = "add";
		requestTag = this.getClass().getSimpleName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_more_material_issue);
		// views must exist before the edit data is written into them
		findViews();
		// main_url and user_id must be read before any request or picker URL is built from them;
		// the token is read at the end of this method.
		sharedPreferences = this.getSharedPreferences(this.getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
		main_url = this.getSharedPreferences().getString("main_url","");
		user_id = this.getSharedPreferences().getString("user_id","");
		unitNames=new ArrayList<>();

		// Edit mode: the line passed in becomes issueParams and its values are shown at once.
		// getString throws for an absent key, so the first missing key skips the rest of this
		// block, the item-info request included.
		if (getIntent().hasExtra("edit_data")){
			// set params
			mode="edit";
			try {
				issueParams = new JSONObject(getIntent().getStringExtra("edit_data"));
				itemNameIn.setText(issueParams.getString("item_name"));
				requestQuantityIn.setText(issueParams.getString("req_qty"));
				issueQuantityIn.setText(issueParams.getString("mr_qty"));
				weightQuantityIn.setText(issueParams.getString("weight"));
				// The JSON value is read as an int here, while setUnitSpinner later compares it as
				// the string "1".
				swtch.setChecked(issueParams.getInt("isreturnable")==1?true:false);
				item_id=issueParams.getString("item_id");
				getItemInfo();


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// A new line starts with zero quantities, no machine, the "other" target and not
			// returnable, so save and setUnitSpinner always find these keys.
			issueParams = new JSONObject();
			try {
				issueParams.put("req_qty","0");
				issueParams.put("mr_qty","0");
				issueParams.put("rate","0");
				issueParams.put("weight","0");
				issueParams.put("machine_id","0");
				issueParams.put("issto","OTHER");
				issueParams.put("issto_other","");
				issueParams.put("isreturnable","0");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Read after the edit branch; the item-info request does not depend on it because
		// getParams reads the token from preferences again.
		token = this.getSharedPreferences().getString("token","");
	}

	/**
	 * Results are used only on RESULT_OK and once issueParams exists; each branch records the
	 * choice in issueParams and updates the matching view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode== RESULT_OK){
			if (issueParams==null)
				return;
			switch (requestCode){
				case ITEM_GROUP:
					try {
						issueParams.put("itemgroupid",data.getStringExtra("id"));
						issueParams.put("itemgroupname",data.getStringExtra("name"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A new group makes the earlier item choice meaningless, so the item text is
					// cleared and the detail section hidden until an item is picked again.
					fillDetailsLayout.setVisibility(View.GONE);
					itemNameIn.setText("");
					itemGroupOut.setErrorEnabled(false);
					itemGroupOut.setError(null);
					itemGroupIn.setText(data.getStringExtra("name"));
					item_group_id=data.getStringExtra("id");
					break;

				case ITEM_NAME:
					try {
						issueParams.put("item_id",data.getStringExtra("id"));
						issueParams.put("item_name",data.getStringExtra("name"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					fillDetailsLayout.setVisibility(View.VISIBLE);
					// The 800 ms delay gives the newly shown section time to lay out, so getTop is
					// valid; the scroll stops 200 px above it so the field above stays in view.
					scrollview.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollview.smoothScrollTo(0,fillDetailsLayout.getTop()-200);
						}
					},800);
					itemNameOut.setErrorEnabled(false);
					itemNameOut.setError(null);
					itemNameIn.setText(data.getStringExtra("name"));
					item_id=data.getStringExtra("id");
					// Loads units, stock and rate for the chosen item, which then refills the
					// detail section.
					getItemInfo();

					break;

				// The id and name keys depend on the radio choice and match the id_key and id_name
				// extras sent when the picker was opened.
				case MACHINE:
					try {
						issueToTextIn.setText("");
						if (rdgReqPriority.getCheckedRadioButtonId()==R.id.vehicle) {
							issueParams.put("machine_id", data.getStringExtra("id"));
							issueParams.put("to", data.getStringExtra("name"));
							vehiclePartyIn.setText(data.getStringExtra("name"));
						}else{
							issueParams.put("machine_id", data.getStringExtra("account_id"));
							issueParams.put("to", data.getStringExtra("account_name"));
							vehiclePartyIn.setText(data.getStringExtra("account_name"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Posts item_id to app_fill_item_info and, on res_code "1", rebuilds the unit list and
	 * refreshes the whole form from issueParams through setUnitSpinner. Nothing is retried after a
	 * failure; only a stop and restart resends it.
	 */
	private void getItemInfo() {
			itemInfoPending = true;
			showProgressDialog("Please wait...Loading data");
			String url = main_url+"/app/api.php?s=app_fill_item_info&item_id="+item_id;
			RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Cleared before parsing, so a response that fails to parse is not sent again
					// on restart.
					itemInfoPending = false;
					try {
						cancelProgressDialog();
						JSONObject jsonObject = new JSONObject(response);
						String resCode = jsonObject.getString("res_code");
						String resMsg = jsonObject.getString("res_msg");

						if (resCode.equals("1")) {

							// Only the first element of the data array is used.
							JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
							unit_jsonarray = data.getJSONArray("units");
							// A new line with no target chosen yet starts on vehicle. A target
							// already chosen, or loaded for editing, is kept.
							if (!mode.equalsIgnoreCase("edit") && rdgReqPriority.getCheckedRadioButtonId()==-1)
								issueParams.put("issto","VEH");
							if (getIntent().hasExtra("edit_items")){
								// The server can send the literal text "null" for a missing rate,
								// and that case is shown as "0".
								rateIn.setText(data.getString("rate").equalsIgnoreCase("null")?"0":data.getString("rate"));
							}else {
								rateIn.setText(issueParams.getString("rate"));
							}
							// Cleared and refilled in array order so that spinner position i keeps
							// matching unit_jsonarray index i.
							unitNames.clear();
							for (int i = 0; i < unit_jsonarray.length(); i++) {
								// The balance line uses the unit whose munit_id matches the item's
								// own munit_id; if none matches, the balance text is left
								// unchanged.
								if (data.getString("munit_id").equalsIgnoreCase(unit_jsonarray.getJSONObject(i).getString("munit_id")))
									availableBalance.setText(getString(R.string.available_balance) +" "+ GeneralUtility.trimTrailingZeroes(data.getString("stock_site")) +" "+ unit_jsonarray.getJSONObject(i).getString("munit_name"));
								unitNames.add(unit_jsonarray.getJSONObject(i).getString("munit_name"));
							}
							setUnitSpinner();

						} else if (resCode.equals("0")) {
							// res_code "0" only shows the server message, and the form keeps its
							// earlier units.
							Toast.makeText(AddMoreMaterialIssue.this, resMsg, Toast.LENGTH_SHORT).show();
						} else if (resCode.equals("3")) {
							// res_code "3" shows the message, broadcasts ACTION_SESSION_EXPIRED
							// and opens EnterCpin on top of this screen. Any other code dismisses
							// the dialog and does nothing else.
							Toast.makeText(AddMoreMaterialIssue.this, resMsg, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("ACTION_SESSION_EXPIRED");
							sendBroadcast(intent);
							Intent intent1 = new Intent(AddMoreMaterialIssue.this, EnterCpin.class);
							startActivity(intent1);
						}

					} catch (JSONException e) {
						// A malformed response is reported to Crashlytics and shown to the user as
						// the exception text.
						Crashlytics.logException(e);
						cancelProgressDialog();
						Toast.makeText(AddMoreMaterialIssue.this, e.toString(), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or server failures also end the pending state, so a later restart
					// does not repeat the request.
					itemInfoPending = false;
					cancelProgressDialog();
					Toast.makeText(AddMoreMaterialIssue.this, error.toString(), Toast.LENGTH_SHORT).show();
				}
			}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// A null user_id is sent as an empty string, and item_id is sent both here and
					// in the query string.
					Map<String, String> params = new HashMap<>();
					params.put("user_id", user_id == null ? "" : user_id);
					// Reads the token from preferences again at send time and also stores it in
					// the field.
					params.put("token", token = getSharedPreferences().getString("token",""));
					params.put("item_id", item_id);
					return GeneralUtility.filterParams(params);
				}
			};

			// The tag lets onStop cancel this request together with any other request from this
			// activity.
			request.setTag(requestTag);
			// 30 000 ms timeout per attempt, with Volley's default retry count and backoff
			// multiplier.
			request.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			requestQueue.add(request);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The item-info request that onStop cancelled is sent again.
		if (itemInfoPending) {
			// Resends a request that onStop cancelled while it was in flight; Volley gives a
			// cancelled request no callback, so itemInfoPending is still true at this point.
			getItemInfo();
		}
	}

	@Override
	protected void onStop() {
		// Cancels every request tagged with requestTag. The progress dialog is dismissed only when
		// a lookup was in flight, and itemInfoPending stays set so that onRestart can resend it.
		super.onStop();
		if (MyApplicationClass.getInstance().getRequestQueue()!=null)
			MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
		if (itemInfoPending) {
			cancelProgressDialog();
		}
	}

	/**
	 * Puts one adapter on both unit spinners, selects each spinner's stored unit, and then writes
	 * every form field from issueParams, so it must run only after unit_jsonarray and unitNames
	 * are filled.
	 */
	private void setUnitSpinner(){
		ArrayAdapter<String> units = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1 , unitNames);
		issueQuantityUnit.setAdapter(units);
		weightQuantityUnit.setAdapter(units);

		try {
			// optString gives "" for an absent unit key, which matches no munit_id, so that
			// spinner keeps its default position.
			for (int i = 0; i < unit_jsonarray.length(); i++) {
				String unitId = unit_jsonarray.getJSONObject(i).getString("munit_id");
				if (unitId.equals(issueParams.optString("unit_id")))
					issueQuantityUnit.setSelection(i);
				if (unitId.equals(issueParams.optString("unit_id_wt")))
					weightQuantityUnit.setSelection(i);
			}
			if (issueParams.has("itemgroupname"))
			itemGroupIn.setText(issueParams.getString("itemgroupname"));
			fillDetailsLayout.setVisibility(View.VISIBLE);
			itemNameIn.setText(issueParams.getString("item_name"));
			swtch.setChecked(issueParams.getString("isreturnable").equalsIgnoreCase("1")?true:false);

			// check fires the radio listener; because issto already holds the same kind, the
			// listener keeps the stored target and only switches which fields are visible.
			switch(issueParams.getString("issto")){
				case "VEH":
					rdgReqPriority.check(R.id.vehicle);
					vehiclePartyIn.setText(issueParams.getString("to"));
					break;
				case "PARTY":
					rdgReqPriority.check(R.id.party);
					vehiclePartyIn.setText(issueParams.getString("to"));
					break;
				case "OTHER":
					rdgReqPriority.check(R.id.other);
					issueToTextIn.setText(issueParams.getString("issto_other"));
					break;
			}

			// Every field uses getString, so the first absent key throws and the fields after it
			// keep their earlier text; the catch only prints the stack trace.
			requestQuantityIn.setText(issueParams.getString("req_qty"));
			issueQuantityIn.setText(issueParams.getString("mr_qty"));
			rateIn.setText(issueParams.getString("rate"));
			weightQuantityIn.setText(issueParams.getString("weight"));
			remark.setText(issueParams.getString("remark"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
