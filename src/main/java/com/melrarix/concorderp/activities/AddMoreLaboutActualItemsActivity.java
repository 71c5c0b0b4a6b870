/*
 * Builds one labour-actual entry as a JSON object and hands it back to the launching screen as an
 * activity result. onCreate seeds the object with default keys. The labour-category picker, the
 * contract radio group and the sub-contract picker then overwrite their keys as the user chooses.
 * Both pickers run through CommonSelectedList with startActivityForResult, and onActivityResult
 * merges their replies by request code. Save opens a remark dialog whose submit button validates
 * the counts, writes the counts, rate and remark into the object and returns it as a string;
 * cancel finishes without setting a result.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreLaboutActualItemsActivity extends CommonBaseActivity implements View.OnTouchListener {
    TextView accountNameView, siteBalanceView, companyBalanceView, noRecordsView, clearGroupView, totalSaveView;
    ConcordEdittext rateEdit, labourCategoryEdit;
    CounterViewWithoutSpinner labourCountView;
    CounterViewWithoutSpinner shiftCountView;
    ConcordEdittext amountEdit;
    RadioGroup contractRadioGroup;
    String mainUrl, userId;
    SharedPreferences sharedPrefs;
    AppCompatSpinner unitsSpinner;
    CounterView recQtyView;
    MaterialRippleLayout cancelLayout, saveLayout;
    SelectItemClickLayout subContractLayout;
    ArrayList<String> selectedItems;
    Handler handler;
    /**
     * Request codes passed to startActivityForResult; onActivityResult reacts only to
     * LABOUR_CATEGORY and SERVICE_NAME.
     */
    private final int LABOUR_CATEGORY = 100,
            MECH = 300,
            SERVICE_GROUP = 500,
            SERVICE_NAME = 600, ITEM_NAME = 200;
    CustomLayoutForTouch touchLayout;
    private static final int SELECTED_REJECTION_REASON = 400;
    LinearLayout detailsLayout;
    String itemId = "0", selectedName = "";
    private ConcordEdittext itemGroupIn;
    private final int TAXGST = 5400;
    private TextInputLayout itemGroupOut;
    private ConcordEdittext itemNameIn;
    private TextInputLayout itemNameOut;
    private SimpleDateFormat simpleDateFormat;
    private CompositeDisposable compositeDisposable;
    /**
     * The entry being built; it lives for this activity instance and is the only data returned to
     * the caller.
     */
    private JSONObject jsonObject;
    String billTitle = "", billId = "";
    private String group_id = "0";
    String className = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_multiple_labouractual_item);
        // The defaults below give every seeded key a value even if the user never touches the
        // matching control; for example, an untouched category returns labour_category_id "0" and
        // lbr_addless "ADD".
        if (this.jsonObject == null) {
            this.jsonObject = new JSONObject();
        }
        try {
            this.jsonObject.put("labour_on_contract", "Y");
            this.jsonObject.put("labour_wo_id", "0");
            this.jsonObject.put("labour_category_id", "0");
            this.jsonObject.put("no_of_labours", "0");
            this.jsonObject.put("no_of_labours_shift", "0");
            this.jsonObject.put("lbr_rate", "0");
            this.jsonObject.put("lbr_addless", "ADD");
            this.jsonObject.put("lbr_pay_amt", "0");
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        new ConcordCalenderview(this).setRange_allowed(false);
        this.simpleDateFormat = getUi_date_format("dd-MM-yyyy");
        this.handler = new Handler();
        this.accountNameView = findViewById(R.id.account_name);

        this.subContractLayout = findViewById(R.id.bill_to_sub_contract);
        this.touchLayout = findViewById(R.id.addmore);
        this.sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // The base URL and user id are read once here and reused to build picker requests, while
        // the token is read from sharedPrefs at each picker click.
        this.mainUrl = getSharedPreferences().getString("main_url", "");
        this.userId = getSharedPreferences().getString("user_id", "");
        this.detailsLayout = findViewById(R.id.details_linear);
        this.noRecordsView = findViewById(R.id.no_records_available);
        this.saveLayout = findViewById(R.id.save);
        this.cancelLayout = findViewById(R.id.cancel);
        this.siteBalanceView = findViewById(R.id.sitebalance);
        this.totalSaveView = findViewById(R.id.totalSaveButton);
        this.companyBalanceView = findViewById(R.id.companybalance);
        this.clearGroupView = findViewById(R.id.clear_group);
        this.unitsSpinner = findViewById(R.id.units);
        this.recQtyView = findViewById(R.id.rec_qty);
        this.contractRadioGroup = findViewById(R.id.radio);
        this.rateEdit = findViewById(R.id.rate_amt);
        this.labourCategoryEdit = findViewById(R.id.labour_category_in);
        this.labourCountView = findViewById(R.id.number_of_labours);
        this.shiftCountView = findViewById(R.id.number_of_shifts);
        Disposable textWatcher = RxTextView.textChanges(this.rateEdit).debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            public void accept(@NonNull CharSequence charSequence) throws Exception {
            }
        });
        this.compositeDisposable = new CompositeDisposable();
        this.compositeDisposable.add(textWatcher);
        this.contractRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked button id picks the branch. Choosing No hides the sub-contract
                // picker and resets both its title and labour_wo_id to "0", so a bill picked
                // earlier is not returned. Choosing Yes only shows the picker again and leaves
                // labour_wo_id as it is until a new bill is picked.
                switch (i) {
                    case R.id.no:
                        try {
                            // The choice is stored as labour_on_contract_1; the seeded
                            // labour_on_contract value is not changed here.
                            AddMoreLaboutActualItemsActivity.this.jsonObject.put("labour_on_contract_1", "N");
                            AddMoreLaboutActualItemsActivity.this.subContractLayout.setVisibility(View.GONE);
                            AddMoreLaboutActualItemsActivity.this.subContractLayout.setTitle("");
                            AddMoreLaboutActualItemsActivity.this.jsonObject.put("labour_wo_id", "0");
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    case R.id.yes:
                        try {
                            AddMoreLaboutActualItemsActivity.this.jsonObject.put("labour_on_contract_1", "Y");
                            AddMoreLaboutActualItemsActivity.this.subContractLayout.setVisibility(View.VISIBLE);
                            return;
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            return;
                        }
                    default:
                        return;
                }
            }
        });
        this.selectedItems = new ArrayList<>();
        this.amountEdit = findViewById(R.id.amountdetails);

        // Saving goes through the remark dialog, so validation runs only when that dialog is
        // submitted.
        this.saveLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddMoreLaboutActualItemsActivity.this.setAlertDialog();
            }
        });
        this.cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no entry.
                AddMoreLaboutActualItemsActivity.this.finish();
            }
        });
        // The heading comes from the item_name extra.
        this.accountNameView.setText(getIntent().getStringExtra("item_name"));
        this.labourCategoryEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The request parameters travel as a serializable HashMap extra, and ismulti false
                // asks the picker for a single choice.
                Intent intent = new Intent(AddMoreLaboutActualItemsActivity.this, CommonSelectedList.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", AddMoreLaboutActualItemsActivity.this.userId);
                map.put("token", AddMoreLaboutActualItemsActivity.this.sharedPrefs.getString("token", ""));
                intent.putExtra("api", AddMoreLaboutActualItemsActivity.this.mainUrl + "/app/api.php?s=get_labour_cat");
                intent.putExtra("params", map);
                intent.putExtra("id_key", "labour_category_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "labour_category");
                intent.putExtra("title", "Select Labour Category");
                // The picker's result extras are named by id_key and id_name.
                AddMoreLaboutActualItemsActivity.this.startActivityForResult(intent, LABOUR_CATEGORY);
            }
        });

        this.subContractLayout.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            public void onClicked() {
                // Uses the same picker pattern for the sub-contract bill list, answered under
                // request code SERVICE_NAME with wo_id and detail.
                Intent intent = new Intent(AddMoreLaboutActualItemsActivity.this, CommonSelectedList.class);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("user_id", AddMoreLaboutActualItemsActivity.this.userId);
                hashMap.put("token", AddMoreLaboutActualItemsActivity.this.sharedPrefs.getString("token", ""));
                intent.putExtra("api", AddMoreLaboutActualItemsActivity.this.mainUrl + "/app/api.php?s=get_subcontract_list");
                intent.putExtra("params", hashMap);
                intent.putExtra("id_key", "wo_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "detail");
                intent.putExtra("title", "Select Bill");
                AddMoreLaboutActualItemsActivity.this.startActivityForResult(intent, SERVICE_NAME);
            }
        });
    }

    /**
     * Shows a remark dialog built from new_layout_for_remark; nothing is stored unless its submit
     * button passes validation.
     */
    public void setAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View inflate = LayoutInflater.from(this).inflate(R.layout.new_layout_for_remark, null);
        builder.setView(inflate);
        final EditText editText = (EditText) inflate.findViewById(R.id.editText2);
        TextView textView = inflate.findViewById(R.id.submit);
        TextView textView2 = (TextView) inflate.findViewById(R.id.cancel);
        final AlertDialog create = builder.create();
        if (!create.isShowing()) {
            create.show();
        }
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog closes before validation, so a failed check shows its snackbar over
                // the form and the user must tap save again to enter the remark once more.
                create.cancel();
                if (AddMoreLaboutActualItemsActivity.this.validateFields()) {
                    if (AddMoreLaboutActualItemsActivity.this.jsonObject == null) {
                        AddMoreLaboutActualItemsActivity.this.jsonObject = new JSONObject();
                    }
                    try {

                        // Values read at submit time overwrite the seeded zeros: the counts come
                        // from the counter views' getQty, and the rate and remark are taken from
                        // the fields' current text objects.
                        AddMoreLaboutActualItemsActivity.this.jsonObject.put("no_of_labours", AddMoreLaboutActualItemsActivity.this.labourCountView.getQty());
                        AddMoreLaboutActualItemsActivity.this.jsonObject.put("no_of_labours_shift", AddMoreLaboutActualItemsActivity.this.shiftCountView.getQty());
                        AddMoreLaboutActualItemsActivity.this.jsonObject.put("lbr_rate", AddMoreLaboutActualItemsActivity.this.rateEdit.getText());
                        AddMoreLaboutActualItemsActivity.this.jsonObject.put("labour_remarks", editText.getText());
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("jsonObject", AddMoreLaboutActualItemsActivity.this.jsonObject.toString());
                    // The caller receives the whole object as a string under the "jsonObject"
                    // extra.
                    AddMoreLaboutActualItemsActivity.this.setResult(RESULT_OK, intent);
                    AddMoreLaboutActualItemsActivity.this.finish();
                    return;
                }
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                create.cancel();
            }
        });
    }

    /**
     * Called from the remark dialog's submit button; each snackbar is attached to the activity's
     * content view.
     */
    public boolean validateFields() {
        // Labour count and shift count must both be non-zero, checked in that order.
        if (this.labourCountView.getQty() == 0.0) {
            Snackbar.make(findViewById(android.R.id.content), "Please Enter No of Labours", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (this.shiftCountView.getQty() == 0.0) {
            Snackbar.make(findViewById(android.R.id.content), "Please Enter No of Labours Shift", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (String.valueOf(this.rateEdit.getText()).equalsIgnoreCase("0") | TextUtils.isEmpty(String.valueOf(this.rateEdit.getText()))) {
            try {
                this.jsonObject.put("unit_rate", "0");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Consumes every touch event it receives and performs no action.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Cancels any Volley requests tagged with this class's simple name when the screen
            // stops.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(this.className);
        }
    }

    /**
     * Results are applied only for RESULT_OK with data, so backing out of a picker keeps the
     * current selection and JSON values.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && intent != null) {
            if (requestCode == LABOUR_CATEGORY) {
                // The category name is shown and also stored with its id, so the returned entry
                // carries both.
                this.labourCategoryEdit.setText(intent.getStringExtra("labour_category"));
                try {
                    this.jsonObject.put("labour_category_id", intent.getStringExtra("labour_category_id"));
                    this.jsonObject.put("labour_category_name", intent.getStringExtra("labour_category"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == SERVICE_NAME) {
                // The bill's detail text becomes the picker title and its wo_id replaces
                // labour_wo_id; choosing No later resets that id to "0".
                this.subContractLayout.setTitle(intent.getStringExtra("detail"));
                try {
                    this.jsonObject.put("labour_wo_id", intent.getStringExtra("wo_id"));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
