/*
 * Edits one row that arrives as a JSON string in the "jsonObject" extra, along with its list
 * "position". It shows the row's mr_no-mr_sno, its mr_date as dd/MM/yyyy and its item name, and
 * seeds rec_date from mr_date. A calendar lets the user pick a new day, which updates both the
 * date shown and rec_date. Save adds the manual slip number and a carry_reading of "0", then
 * returns the row and the same position with RESULT_OK. The screen closes on an
 * "ACTION_SESSION_EXPIRED" broadcast, and the receiver is unregistered in onDestroy.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGrnFromTransferItemActivity extends CommonBaseActivity {
    JSONObject rowObject;
    TextView subtitle;
    /**
     * Stays -1 when the extra is absent. It is handed back unchanged so the caller can find the
     * edited row.
     */
    int position = -1;
    SelectItemClickLayout dateSelector, itemSelector;
    String text = "";
    SimpleDateFormat uiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    String noneValue = "none";
    ConcordEdittext slipNoField;

    private static final int EDIT_EXPENSE = 100;
    String className = getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_grn_from_transfer_item);
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        this.registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);
        position = getIntent().getIntExtra("position", -1);
        final ConcordCalenderview calendarView = new ConcordCalenderview(this);
        calendarView.setRange_allowed(false);
        calendarView.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                // The date shown uses dd/MM/yyyy, while the stored value keeps the full timestamp
                // pattern.
                dateSelector.setTitle(getUi_date_format("dd/MM/yyyy").format(date));
                try {
                    // rec_date is stored in mr_date's "yyyy-MM-dd HH:mm:ss", as when no day is picked.
                    rowObject.put("rec_date", getUi_date_format("yyyy-MM-dd HH:mm:ss").format(date));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRangeSelected(Date startDate, Date endDate) {

            }

            @Override
            public void onDayLongPress(Date date) {

            }
        });
        subtitle = findViewById(R.id.subtitle);
        dateSelector = findViewById(R.id.select_date);
        slipNoField = findViewById(R.id.manual_slip_no);
        itemSelector = findViewById(R.id.item_name);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // If the extra or any key is missing, or mr_date does not match the pattern, the rest of
        // this block is skipped. rec_date and the item title can then stay unset.
        try {
            rowObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
            subtitle.setText(String.format("Editing %s-%s", rowObject.getString("mr_no"), rowObject.getString("mr_sno")));
            // A stored "yyyy-MM-dd HH:mm:ss" value is parsed and shown as "dd/MM/yyyy", which
            // drops the time.
            dateSelector.setTitle(getUi_date_format("dd/MM/yyyy").format(getUi_date_format("yyyy-MM-dd HH:mm:ss").parse(rowObject.getString("mr_date"))));
            // Copying mr_date here means a save with no day picked still returns a receive date.
            rowObject.put("rec_date", rowObject.getString("mr_date"));
            itemSelector.setTitle(rowObject.getString("item_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    rowObject.put("manualslipno", slipNoField.getText());
                    rowObject.put("carry_reading", "0");
                    Intent intent = new Intent();
                    // The row goes back as a string, with its position echoed, for the caller to
                    // parse.
                    intent.putExtra("jsonObject", String.valueOf(rowObject));
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set, so the caller receives RESULT_CANCELED with no data.
                finish();
            }
        });

        dateSelector.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                calendarView.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }
}
