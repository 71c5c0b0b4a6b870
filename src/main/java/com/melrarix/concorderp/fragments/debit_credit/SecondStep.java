/*
 * Runs the second page of a debit/credit voucher, where the user adds counter-account rows against
 * the first account that the host DebitCreditStepwiseEntry holds. entry_type ("cr" or "dr")
 * decides which amount field is editable and which side each row records. Picking an account opens
 * CommonSelectedList, and onActivityResult fills the account field and accountId. The add button
 * then checks the inputs, builds one JSONObject, shows a matching row and clears the inputs for
 * the next row. entries holds those objects in the order they were added, row deletes remove from
 * it, and forward() hands the list to the caller.
 */
package com.melrarix.concorderp.fragments.debit_credit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.DebitCreditStepwiseEntry;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondStep extends BaseCommonFragment {

    /**
     * One JSONObject per row on screen, in the order added; a row's delete button removes that
     * row's own object from here.
     */
    ArrayList<JSONObject> entries;

    TextView ac1Title;
    TextView ac2Title;
    android.widget.TextView accountNameView;

    /**
     * Read from the fragment arguments in onContentReady and required to be non-null, because
     * switching on a null String throws NullPointerException; values other than "cr" and "dr"
     * match no case.
     */
    private String entry_type;
    private LayoutInflater layoutInflater;
    private ConcordEdittext debitac2, creditac2, account2In;
    private LinearLayout dynamic_linear;
    private JSONObject jsonObject;
    android.widget.TextView debitView;
    android.widget.TextView creditView;
    /**
     * Set by onActivityResult, copied into each new entry and reset to "" after every add, so the
     * next row needs a fresh pick.
     */
    String accountId;

    /**
     * Request code for the account selector; onActivityResult matches the literal 200, so both
     * must change together.
     */
    private int account = 200;
    private String main_url;
    private String user_id;
    private String token;
    private SharedPreferences sharedPreferences;

    @Override
    protected int getLayoutId() {
        return R.layout.second_step_debit_credit;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        entry_type = getArguments().getString("entry_type");

        // The cast requires the host activity to be DebitCreditStepwiseEntry; any other host
        // throws ClassCastException here.
        layoutInflater = ((DebitCreditStepwiseEntry) mContext).getLayoutInflater();
        entries = new ArrayList<>();
        ac1Title = view.findViewById(R.id.ac1title);
        accountNameView = view.findViewById(R.id.acount);
        debitView = view.findViewById(R.id.debit);
        creditView = view.findViewById(R.id.credit);
        ac2Title = view.findViewById(R.id.ac2title);
        sharedPreferences = mContext.getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        dynamic_linear = view.findViewById(R.id.dynamic_linear);
        account2In = view.findViewById(R.id.account2_in);
        creditac2 = view.findViewById(R.id.creditac2);
        debitac2 = view.findViewById(R.id.debitac2);
        // Opens a single-choice list whose result comes back in onActivityResult with account_id
        // and account_name extras.
        account2In.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goCommon = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                // The token is read again at click time from the preferences opened above, not
                // taken from the cached token field.
                params.put("token", sharedPreferences.getString("token", ""));
                goCommon.putExtra("api", main_url + "/app/api.php?s=app_fill_account");
                goCommon.putExtra("params", params);
                goCommon.putExtra("id_key", "account_id");
                goCommon.putExtra("ismulti", false);
                goCommon.putExtra("id_name", "account_name");
                goCommon.putExtra("title", "Select Account");
                startActivityForResult(goCommon, account);
            }
        });
        // For "cr" the first account is the credit side, so counter rows are debits: only debitac2
        // is editable and creditac2 is greyed out. "dr" mirrors this.
        switch (entry_type) {
            case "cr":
                ac1Title.setText("Credit Account Details");
                ac2Title.setText("Debit Account Details");
                creditac2.setEnabled(false);
                creditac2.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                debitac2.setEnabled(true);
                debitac2.setBackground(getResources().getDrawable(R.drawable.date_background));
                break;
            case "dr":
                ac1Title.setText("Debit Account Details");
                ac2Title.setText("Credit Account Details");
                debitac2.setEnabled(false);
                debitac2.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                creditac2.setEnabled(true);
                creditac2.setBackground(getResources().getDrawable(R.drawable.date_background));
                break;
        }
        // Checks run account first, then the amount for the current mode; each failure shows a
        // toast and returns with all inputs kept.
        view.findViewById(R.id.add_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(account2In.getText().toString())) {
                    Toast.makeText(mContext, "Select Account first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new object on every click, so each row's delete listener captures a distinct
                // entry.
                jsonObject = new JSONObject();
                // When the container is absent, nothing is added and the selected account is kept.
                if (null != dynamic_linear) {
                    switch (entry_type) {
                        case "cr":
                            if (TextUtils.isEmpty(debitac2.getText().toString())) {
                                Toast.makeText(mContext, "Please enter Debit Amount", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Inflated without a parent; the row is attached to dynamic_linear
                            // only after its listeners are set.
                            View row1 = layoutInflater.inflate(R.layout.credit_dynamic_row, null);
                            android.widget.TextView debit = row1.findViewById(R.id.debit);
                            android.widget.TextView credit = row1.findViewById(R.id.credit);
                            android.widget.TextView account = row1.findViewById(R.id.acount);
                            account.setText(account2In.getText().toString());
                            // A debit of 500 shows "500 Dr" with "0 Cr" beside it, and the entry
                            // stores dr_amount "500" and cr_amount "0".
                            debit.setText(String.format("%s Dr", debitac2.getText().toString()));
                            credit.setText("0 Cr");
                            try {
                                jsonObject.put("account_name", account2In.getText().toString());
                                jsonObject.put("account_id", accountId);
                                jsonObject.put("cr_amount", "0");
                                jsonObject.put("account_head_id", "0");
                                jsonObject.put("dr_amount", debitac2.getText().toString());
                                entries.add(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // the entry belonging to this row, removed together with it
                            final JSONObject rowEntry1 = jsonObject;
                            row1.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                            row1.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    entries.remove(rowEntry1);
                                    dynamic_linear.removeView(row1);
                                }
                            });
                            // Both amount fields are cleared, not just the one in use, so the next
                            // row starts blank.
                            debitac2.setText("");
                            creditac2.setText("");
                            account2In.setText("");
                            accountId = "";
                            dynamic_linear.addView(row1);
                            break;
                        case "dr":
                            if (TextUtils.isEmpty(creditac2.getText().toString())) {
                                Toast.makeText(mContext, "Please enter Credit Amount", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            View row = layoutInflater.inflate(R.layout.credit_dynamic_row, null);
                            android.widget.TextView debit2 = row.findViewById(R.id.debit);
                            android.widget.TextView credit2 = row.findViewById(R.id.credit);
                            android.widget.TextView account2 = row.findViewById(R.id.acount);
                            // A credit of 750 shows "750 Cr" and "0 Dr.", and the entry stores
                            // cr_amount "750" and dr_amount "0".
                            credit2.setText(String.format("%s Cr", creditac2.getText().toString()));
                            account2.setText(account2In.getText().toString());
                            debit2.setText("0 Dr.");
                            try {
                                jsonObject.put("cr_amount", creditac2.getText().toString());
                                jsonObject.put("account_name", account2In.getText().toString());
                                jsonObject.put("account_id", accountId);
                                jsonObject.put("account_head_id", "0");
                                jsonObject.put("dr_amount", "0");
                                entries.add(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // the entry belonging to this row, removed together with it
                            final JSONObject rowEntry = jsonObject;
                            row.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                            row.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    entries.remove(rowEntry);
                                    dynamic_linear.removeView(row);
                                }
                            });
                            debitac2.setText("");
                            creditac2.setText("");
                            dynamic_linear.addView(row);
                            break;
                    }
                    // This runs after either case adds a row, which forces a new account pick
                    // before the next add.
                    account2In.setText("");
                    accountId = "";
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mContext != null) {
            accountNameView.setText(((DebitCreditStepwiseEntry) mContext).getAccount1_name());
            switch (entry_type) {
                case "cr":
                    creditView.setText(String.format("%s Cr.", ((DebitCreditStepwiseEntry) mContext).getCreditac1text()));
                    debitView.setText("0 Dr.");
                    break;
                case "dr":
                    debitView.setText(String.format("%s Dr", ((DebitCreditStepwiseEntry) mContext).getDebitac1text()));
                    creditView.setText("0 Cr.");
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case 200:
                    account2In.setText(data.getStringExtra("account_name"));
                    accountId = data.getStringExtra("account_id");
                    break;
            }
        }
    }

    /**
     * Returns the live list itself, so later adds or deletes on this page change what the caller
     * holds.
     */
    public ArrayList<JSONObject> forward() {
        return entries;
    }
}
