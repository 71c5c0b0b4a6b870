/*
 * Collects one expense entry (an account, an amount, attached files, a remark and an optional
 * site) and returns it to the caller as the JSON string extra jsonObject. Opened with a jsonObject
 * extra, it edits that entry; otherwise it starts from an empty object and takes site_id from the
 * intent. The account comes from CommonSelectedList, and files come from the camera screen or the
 * system content picker, all routed through onActivityResult by request code. Save opens a remark
 * dialog whose submit button validates the form, fills expenseJson and finishes.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterAccountBills;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.MultipleAttachmentsLayout;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreExpenseActivity extends CommonBaseActivity implements RecyclerViewAdapterAccountBills.ClickListener, MultipleAttachmentsLayout.DeleteImageEvent, MultipleAttachmentsLayout.EventListener {
    /**
     * Starts at "0" and is replaced by the prefilled account_id or by an account picker result;
     * submit writes it to account_id.
     */
    private String acc_id = "0";

    /**
     * Both bill arrays are cleared whenever a new account is picked.
     */
    private JSONArray bill_detailsjs_original;
    private JSONArray bill_detailsjs_modified;
    private String acc_name, acc_nature = "";


    private CompositeDisposable composite;
    TextView accountNameLabel;
    AutofitTextView companyBalanceView, siteBalanceView;
    ConcordEdittext accountNameInput, amountInput;
    private static final int SELECT_ACCOUNT = 300;
    SelectItemClickLayout siteSelectLayout;
    RecyclerView billRecyclerView;
    LinearLayout detailsLayout;
    RecyclerViewAdapterAccountBills billAdapter;
    /**
     * Request code for a site picker result, which replaces site_id, site_name and the site title.
     */
    final int siteRequestCode = 435;
    private String site_id;
    private String site_name;
    /**
     * Holds the entry being built. In edit mode it is the parsed incoming object, so keys that
     * submit does not rewrite are returned unchanged.
     */
    JSONObject expenseJson;
    MultipleAttachmentsLayout attachmentsLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_expense);
        accountNameLabel = findViewById(R.id.account_name);
        siteSelectLayout = findViewById(R.id.select_site);
        siteSelectLayout.setVisibility(View.GONE);
        attachmentsLayout = findViewById(R.id.mutiple_attachments);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Shows attachments as a deletable multi-item list; through setEventListener below, the
        // layout calls back into this activity for camera, document and delete events.
        attachmentsLayout.setLayoutManager(linearLayoutManager);
        attachmentsLayout.setView_type(1);
        attachmentsLayout.setMultiple(true);
        attachmentsLayout.allowToDelete(true);
        companyBalanceView = findViewById(R.id.companybalance);
        accountNameInput = findViewById(R.id.account_name_in);
        amountInput = findViewById(R.id.amount);
        siteBalanceView = findViewById(R.id.sitebalance);
        detailsLayout = findViewById(R.id.details_linear);
        composite = new CompositeDisposable();
        TextView debitTotalView = findViewById(R.id.debit_total);
        billAdapter = new RecyclerViewAdapterAccountBills();
        billAdapter.setListener(this);
        TextView creditTotalView = findViewById(R.id.credit_total);
        billRecyclerView = findViewById(R.id.bill_recyclerView);
        billRecyclerView.setAdapter(billAdapter);
        billRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        attachmentsLayout.setEventListener(this, this);
        attachmentsLayout.setBackgroundColor(getResources().getColor(R.color.black));
        // Edit path: pre-fill from the passed JSON. A missing key throws at that point, so fields
        // after it stay unset. site_name is optional; it is shown and copied into the site_name field.
        if (getIntent().hasExtra("jsonObject")) {
            try {
                expenseJson = new JSONObject(getIntent().getStringExtra("jsonObject"));
                accountNameInput.setText(expenseJson.getString("account_name"));
                acc_id = expenseJson.getString("account_id");
                site_id = expenseJson.getString("site_id");
                site_name = expenseJson.optString("site_name", null);
                siteSelectLayout.setTitle(expenseJson.optString("site_name"));
                amountInput.setText(expenseJson.getString("expenseAmount"));
                detailsLayout.setVisibility(View.VISIBLE);
                accountNameInput.setVisibility(View.VISIBLE);
                findViewById(R.id.no_records_available).setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // For a new entry, site_id may be null when the extra is absent, and submit then
            // leaves it out.
            expenseJson = new JSONObject();
            site_id = getIntent().getStringExtra("site_id");
        }
        findViewById(R.id.attachments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachmentsLayout.showOptionsDialog();
            }
        });
        // Shows the caller's debit_total after the rs_ string. %s prints the double's default
        // text, so 1250.5 shows as 1250.5 and a missing extra shows as 0.0.
        debitTotalView.setText(String.format("Total: %s%s", getString(R.string.rs_), getIntent().getDoubleExtra("debit_total", 0)));
        accountNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives account_id and account_name as its keys, but
                // onActivityResult reads the result from a jsonObject extra that must also contain
                // nature.
                Intent intent = new Intent(AddMoreExpenseActivity.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getSharedPreferences().getString("token", ""));
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_account");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "account_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "account_name");
                intent.putExtra("title", "Select Account");
                startActivityForResult(intent, SELECT_ACCOUNT);
            }
        });

        // Save does no validation itself; it only opens the remark dialog, and the dialog's submit
        // button validates.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAlertDialog();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onItemChecked(int position, JSONObject js, boolean isModified, View view) {
    }

    @Override
    public void onDebitTextChanged(String text, int position, JSONObject jsonObject, View view) {

    }

    @Override
    public void onItemClicked(int position, JSONObject jsonObject) {

    }

    @Override
    public void onCreditTextChanged(String text, int position, JSONObject jsonObject, View view) {

    }

    /**
     * Builds the files array from the absolute path of each document attachmentsLayout holds, in
     * list order. Two files give two path strings; a null list gives an empty array.
     */
    private JSONArray addAttachments() {
        JSONArray array = new JSONArray();
        if (attachmentsLayout.getDocs() != null) {
            for (int i = 0; i < attachmentsLayout.getDocs().size(); i++) {
                array.put(attachmentsLayout.getDocs().get(i).getAbsolutePath());
            }
        }
        return array;
    }

    /**
     * Checks the visible account text rather than acc_id, so a prefilled account passes in edit
     * mode. The account is checked before the amount, and the first failure shows a Toast.
     */
    private boolean validateFields() {
        if (TextUtils.isEmpty(accountNameInput.getText())) {
            Toast.makeText(this, "Please Select Account", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(amountInput.getText())) {
            Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled; a cancelled picker or camera
        // changes nothing.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String filePath;
                switch (requestCode) {
                    case SELECT_ACCOUNT:
                        try {
                            detailsLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.no_records_available).setVisibility(View.GONE);
                            // Picking an account discards any bill arrays loaded for the previous
                            // one. getString throws on a missing key, so if nature is absent,
                            // acc_id and acc_name are already replaced while the input text keeps
                            // its old value.
                            bill_detailsjs_modified = null;
                            bill_detailsjs_original = null;
                            JSONObject accountJSON = new JSONObject(data.getStringExtra("jsonObject"));
                            acc_id = accountJSON.getString("account_id");
                            acc_name = accountJSON.getString("account_name");
                            acc_nature = accountJSON.getString("nature");
                            accountNameInput.setText(acc_name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // document picked from storage
                    case 200:
                        // Converts the returned content URI to a file path before adding the file
                        // as an attachment.
                        filePath = ConvertUriToFilePath.getPathFromURI(this, data.getData());
                        File file = new File(filePath);
                        attachmentsLayout.addDoc(file);
                        break;
                    // image captured with the camera
                    case 100:
                        // The camera screen returns the saved image's path in file_path; without
                        // it nothing is added.
                        if (data.getStringExtra("file_path") != null) {
                            String image_path = data.getStringExtra("file_path");
                            File cameraFile = new File(image_path);
                            attachmentsLayout.addDoc(cameraFile);
                        }
                        break;

                    case siteRequestCode:
                        site_id = data.getStringExtra("id");
                        site_name = data.getStringExtra("name");
                        siteSelectLayout.setTitle(data.getStringExtra("name"));
                        break;
                    default:
                        break;

                }
            }
        }
    }

    @Override
    public void onDeleteClicked(int postion, JSONObject jsonObject) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (composite != null && !composite.isDisposed())
            composite.dispose();
    }


    @Override
    public void callCameraActivity() {
        Intent intent = new Intent(this, CaptureImageActivity.class);

        startActivityForResult(intent, 100);
    }

    @Override
    public void callDocs() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, 200);
    }

    @Override
    public void onImageDeleted(int position) {
    }


    /**
     * Shows a cancelable remark dialog over the form. Submit builds and returns the result; cancel
     * only closes the dialog and keeps the form as it is.
     */
    public void setAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final View layout = LayoutInflater.from(this).inflate(R.layout.new_layout_for_remark, null);
        builder.setView(layout);
        final EditText remarks = layout.findViewById(R.id.editText2);
        android.widget.TextView submit = layout.findViewById(R.id.submit);
        android.widget.TextView cancel = layout.findViewById(R.id.cancel);
        final AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before validation, so when a check fails the user sees the
                // Toast and must press save again to reopen it.
                dialog.cancel();
                try {
                    if (validateFields()) {
                        if (expenseJson == null) {
                            expenseJson = new JSONObject();
                        }

                        expenseJson.put("account_name", String.valueOf(accountNameInput.getText()));
                        expenseJson.put("account_id", String.valueOf(acc_id));
                        expenseJson.put("expenseAmount", String.valueOf(amountInput.getText()));
                        expenseJson.put("Remarks", "Testing");
                        // Rebuilds files from the current attachments on each submit, replacing
                        // any list carried in by an edited entry.
                        expenseJson.put("files", addAttachments());
                        if (site_id != null)
                            expenseJson.put("site_id", site_id);
                        // org.json removes a key when it is put with null, so site_name is left
                        // out whenever no site name is known.
                        expenseJson.put("site_name", site_name);
                        // Replaces the earlier Remarks value, so the returned remark is whatever
                        // was typed in the dialog, possibly empty.
                        expenseJson.put("Remarks", String.valueOf(remarks.getText()));
                        Intent intent = new Intent();
                        // String.valueOf serialises expenseJson; the caller parses it back from
                        // the jsonObject extra.
                        intent.putExtra("jsonObject", String.valueOf(expenseJson));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


    }

}
