/*
 * Shows the line items of one purchase order as an editable list for one step of a goods-received
 * entry flow, and records the user's received and rejected quantities on each item. When the
 * fragment becomes visible it reads the order JSON and item list from the host activity. It turns
 * each order detail row into an item with a default received quantity, zero rejection, the order's
 * unit and the order's VAT fields, then hands the list to the adapter. Search narrows the rows
 * shown by item name. Adapter callbacks then edit the item JSON objects in place by their shown
 * position: received quantities are capped by tolerance, discount and tax are recomputed, and a
 * rejection reason is picked in a separate list activity. The host must be
 * GRNStepWiseEntryActivity, since every data load casts to it.
 */
package com.melrarix.concorderp.fragments.grn_entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.GRNStepWiseEntryActivity;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterVendorPoDetails;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own search listener, pull-to-refresh listener and adapter event listener, so all row
 * edits land in this class.
 */
public class SecondStep extends BaseCommonFragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RecyclerViewAdapterVendorPoDetails.VendorPoDetailsEventListener {

    private RecyclerView recyclerView;
    private TextView delivery_site;
    private TextView name;
    private TextView po_num;
    private TextView items_due;
    private SearchView searchbox;
    /**
     * Order header JSON from the host activity; its "detail" array is the source of the rows.
     */
    JSONObject purchaseOrderJson;
    /**
     * List obtained from the host activity; on reload it is cleared and refilled in place rather
     * than replaced.
     */
    ArrayList<JSONObject> itemList;
    /**
     * List the adapter is currently showing; adapter positions index into it, and it is null until
     * the first load or search.
     */
    private ArrayList<JSONObject> shownList;
    private RecyclerViewAdapterVendorPoDetails recyclerViewAdapterVendorPo;
    private InputMethodManager imm;
    private Handler handler;
    private SwipeRefreshLayout swipeView;
    private TextView site_name;
    private static final String TAG = SecondStep.class.getSimpleName();
    private String main_url;
    private String user_id;
    private String token;
    /**
     * Raw contents of the rejection-remark asset, passed unchanged to the picker activity.
     */
    String rejectionReasonJson;
    private JSONArray data;
    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int SELECTED_REJECTION_REASON = 100;

    private SharedPreferences sharedPreferences;
    private MaterialRippleLayout continuebutton;

    @Override
    protected int getLayoutId() {
        return R.layout.cendor_podetails;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerView);
        handler = new Handler();

        site_name = view.findViewById(R.id.site_name);
        if (getActivity() != null && !getActivity().isFinishing()) {
            // If the activity is gone or finishing these stay null, and setUserVisibleHint then
            // skips loading because purchaseOrderJson is null.
            rejectionReasonJson = ((GRNStepWiseEntryActivity) getActivity()).readJSONFromAsset("grn_rejection_remark.json");
            purchaseOrderJson = ((GRNStepWiseEntryActivity) getActivity()).getJsonObject();
            itemList = ((GRNStepWiseEntryActivity) getActivity()).getArrayList();
        }
        name = view.findViewById(R.id.name);
        delivery_site = view.findViewById(R.id.delivery_site);
        po_num = view.findViewById(R.id.po_num);
        items_due = view.findViewById(R.id.items_due);
        swipeView = view.findViewById(R.id.swipeView);
        swipeView.setOnRefreshListener(this);

        searchbox = view.findViewById(R.id.searchbox);
        final EditText editText = searchbox.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        editText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchbox.setMaxWidth(Integer.MAX_VALUE);
        searchbox.setOnQueryTextListener(this);
        // Any touch expands the search view and is consumed, so the text field opens wherever the
        // box is touched.
        searchbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                searchbox.onActionViewExpanded();
                return true;
            }
        });

        recyclerViewAdapterVendorPo = new RecyclerViewAdapterVendorPoDetails(mContext, this);
        recyclerView.setAdapter(recyclerViewAdapterVendorPo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Hides the keyboard when the list is touched; returning false lets the list still scroll
        // and handle taps.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (imm == null) imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // Connection settings are read with empty-string defaults when a key is absent.
        sharedPreferences = mContext.getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        main_url = sharedPreferences.getString("main_url", "");
        user_id = sharedPreferences.getString("user_id", "");
        token = sharedPreferences.getString("token", "");


    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // name being non-null means the views are bound; the order check uses the field set in
        // onContentReady, before it is refreshed from the activity just below.
        if (isVisibleToUser && name != null && purchaseOrderJson != null) {
            itemList = ((GRNStepWiseEntryActivity) getActivity()).getArrayList();
            purchaseOrderJson = ((GRNStepWiseEntryActivity) getActivity()).getJsonObject();

            try {
                // The customer name is only rewritten when it differs from the order's
                // account_name.
                if (!name.getText().toString().equalsIgnoreCase(purchaseOrderJson.getString("account_name")))
                    name.setText(purchaseOrderJson.getString("account_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Rows are rebuilt only when the shown "po_no po_sno" differs from the order's, so
                // coming back to the same order keeps the user's edits.
                if (!po_num.getText().toString().equalsIgnoreCase(purchaseOrderJson.getString("po_no") + " " + purchaseOrderJson.getString("po_sno"))) {
                    po_num.setText(purchaseOrderJson.getString("po_no")+" "+purchaseOrderJson.getString("po_sno"));
                    delivery_site.setText(purchaseOrderJson.getString("delivary_location_name"));
                    try {
                        data = purchaseOrderJson.getJSONArray("detail");
                        if (data != null) {
                            // Drops the previous order's rows before the new ones are added.
                            itemList.clear();
                            for (int i = 0; i < data.length(); i++) {
                                try {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    // Defaults the received quantity to what is still outstanding,
                                    // e.g. po_qty 10 and grn_actqty 4 give rec_qty 6.0.
                                    jsonObject.put("rec_qty", jsonObject.getDouble("po_qty") - jsonObject.getDouble("grn_actqty"));
                                    jsonObject.put("rec_wt", "0");
                                    jsonObject.put("rej_qty", "0");
                                    jsonObject.put("pur_order_id", jsonObject.getString("pur_order_id"));
                                    jsonObject.put("pur_order_detail_id", jsonObject.getString("pur_order_detail_id"));

                                    // Received, weight and rejected units all start as the order
                                    // line's own unit.
                                    jsonObject.put("rec_qty_unitid", jsonObject.getString("munit_id"));
                                    jsonObject.put("rec_wt_unitid", jsonObject.getString("munit_id"));
                                    jsonObject.put("rej_qty_unitid", jsonObject.getString("munit_id"));
                                    jsonObject.put("rec_qty_unitname", jsonObject.getString("munit_name"));
                                    jsonObject.put("rec_wt_unitname", jsonObject.getString("munit_name"));
                                    jsonObject.put("rej_qty_unitname", jsonObject.getString("munit_name"));

                                    jsonObject.put("pur_order_id", jsonObject.getString("pur_order_id"));
                                    jsonObject.put("pur_order_detail_id", jsonObject.getString("pur_order_detail_id"));
                                    jsonObject.put("reject_type", "");
                                    // Copies order-level VAT fields onto every row so each item
                                    // carries what it needs on its own.
                                    jsonObject.put("vat_inclusive", purchaseOrderJson.getString("vat_inclusive"));
                                    jsonObject.put("total_item_vattax_igst", purchaseOrderJson.getString("total_item_vattax_igst"));
                                    jsonObject.put("total_item_vattax_cgst", purchaseOrderJson.getString("total_item_vattax_cgst"));
                                    jsonObject.put("total_item_vattax_sgst", purchaseOrderJson.getString("total_item_vattax_sgst"));

                                    itemList.add(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Resets the shown list to the full list, so an earlier search filter
                            // no longer applies.
                            shownList = itemList;
                            if (recyclerViewAdapterVendorPo != null)
                                recyclerViewAdapterVendorPo.updateList(itemList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Net quantity is received minus rejected, and gross is rate times net. A "Qty" discount is a
     * per-unit amount, a "Value" discount is a percentage of gross, and tax is a percentage of the
     * discounted amount. E.g. rate 50, rec 10, rej 2 gives net 8 and gross 400; "Value" disc 5
     * gives 20, leaving 380, and tax 18 gives 68.4. With "Qty" disc 5 the discount is 40, leaving
     * 360.
     */
    private void calculateTax(JSONObject jsonObject) {
        try {
            double rate = jsonObject.getDouble("unit_rate");
            double recQty = jsonObject.getDouble("rec_qty");
            double rejQty = jsonObject.getDouble("rej_qty");
            double tax_rate = jsonObject.getDouble("tax_rate");
            double disc_rate = jsonObject.getDouble("disc_rate");
            double netQty = recQty - rejQty;
            double itemAmountGross = rate * netQty;
            String disc_calby = jsonObject.getString("disc_calby");
            // Any other disc_calby value, or a rate of zero or less, leaves the discount at 0.
            double discAmount = 0;
            if (disc_rate > 0) {
                if (disc_calby.equalsIgnoreCase("Qty")) {
                    discAmount = disc_rate * netQty;
                } else if (disc_calby.equalsIgnoreCase("Value")) {
                    discAmount = itemAmountGross * disc_rate / 100;
                }
            }
            double itemAmountNet = itemAmountGross - discAmount;
            double taxAmount = tax_rate * itemAmountNet / 100;
            jsonObject.put("tax_amount", taxAmount);
            jsonObject.put("disc_amount", discAmount);
            jsonObject.put("item_amount_net", itemAmountNet);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("tax_amount", "0");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Only stops the spinner; nothing is reloaded.
        swipeView.setRefreshing(false);

    }

    /**
     * Adapter positions refer to the filtered list when one exists, and fall back to the full list
     * before any load or search.
     */
    private JSONObject shownItem(int position) {
        return shownList != null ? shownList.get(position) : itemList.get(position);
    }

    /**
     * Case-insensitive substring match on item_name, where an empty query matches every row. The
     * filtered list holds the same JSON objects, so edits made while filtering also reach
     * itemList.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        ArrayList<JSONObject> filteredList = new ArrayList<>();
        for (JSONObject object : itemList) {
            try {
                if (object.getString("item_name").toLowerCase().contains(s.toLowerCase())) {
                    filteredList.add(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        shownList = filteredList;
        if (recyclerViewAdapterVendorPo != null)
            recyclerViewAdapterVendorPo.updateList(filteredList);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView itself.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case SELECTED_REJECTION_REASON: {
                    if (itemList != null && itemList.size() > 0) {
                        // The position is read from the result extras, with -1 when it is absent,
                        // and is used to find the shown item.
                        int position = data.getIntExtra("position", -1);
                        if (position != -1) {
                            String name = data.getStringExtra("name");
                            JSONObject jsonObject = shownItem(position);
                            try {
                                jsonObject.put("reject_type", name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Posted so the field is set after any layout in progress; when the
                            // row is off screen the holder is null and only the JSON keeps the
                            // reason.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                                    if (!recyclerView.isComputingLayout() && holder != null) {
                                        ConcordEdittext reject_type = holder.itemView.findViewById(R.id.rejection_remark);
                                        reject_type.setText(name);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            }
        }
    }



    /**
     * Opens a single-choice picker over the rejection-remark JSON, keyed by "id" and displayed by
     * "name". The row position goes along as an extra so the result can be matched to its item.
     */
    @Override
    public void onRemarkSelected(int position) {
        showLog(TAG, "onRemarkSelected:" + position);
        Intent intent = new Intent(mContext, CommonSelectedList.class);
        HashMap<String, String> params = new HashMap<>();
        intent.putExtra("params", params);
        intent.putExtra("id_key", "id");
        intent.putExtra("position", position);
        intent.putExtra("json_array", rejectionReasonJson);
        intent.putExtra("ismulti", false);
        intent.putExtra("id_name", "name");
        intent.putExtra("title", "Select Rejection Reason");
        startActivityForResult(intent, SELECTED_REJECTION_REASON);
    }


    @Override
    public void onReceivedQtyChanged(final int position, double qty, CounterView qty_recieved) {
        try {
            if (itemList != null && itemList.size() >= position) {
                JSONObject jsonObject = shownItem(position);
                // Outstanding quantity, i.e. ordered minus already received, which is the base for
                // the tolerance limit.
                double items_due = jsonObject.getDouble("po_qty") - jsonObject.getDouble("grn_actqty");
                double tollrence_level = jsonObject.getDouble("tollrence_level");
                // Holds the capped value as text, or "" when there is no cap or the entry is
                // within the limit.
                String tollrence_qty = calculateTolerance(qty, tollrence_level, items_due);
                // Nothing to update when the capped value equals the entered one or the entry is zero
                if (!(!TextUtils.isEmpty(tollrence_qty) && ((Double.parseDouble(tollrence_qty) == qty) | (qty == 0)))) {
                    // E.g. due 10 with tolerance 10 gives a limit of 11. An entry of 12 stores
                    // "11.0" and resets the counter to 11, while an entry of 8 gets "" and stores
                    // 8 below. When the cap is "", zero is stored too.
                    if (!TextUtils.isEmpty(tollrence_qty)) {
                        jsonObject.put("rec_qty", tollrence_qty);
                        // Puts the counter back in step with the stored, capped value.
                        qty_recieved.setQty(Double.parseDouble(tollrence_qty));
                    } else jsonObject.put("rec_qty", qty);
                    // Recomputed because the received quantity changes the net amount.
                    calculateTax(jsonObject);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedQtyUnitChanged(int position, String name, String id) {
        // Only the unit id and name change; amounts are not recomputed.
        if (itemList != null && itemList.size() >= position) {
            JSONObject jsonObject = shownItem(position);
            try {
                jsonObject.put("rec_qty_unitid", id);
                jsonObject.put("rec_qty_unitname", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A tolerance of 0 means no cap. Otherwise the limit is due plus that percentage of due, and
     * an entry above it shows a toast and returns the limit as text.
     */
    private String calculateTolerance(double receivedQty, double tollarancelavel, double itemDue) {
        String cappedQty = "";

        if (tollarancelavel == 0) return "";
        double percent = (tollarancelavel * itemDue) / 100;
        double totaltollate = itemDue + percent;

        if (receivedQty > totaltollate) {
            Toast.makeText(mContext, "Value Greater than Tollerance Level", Toast.LENGTH_SHORT).show();

            cappedQty = String.valueOf(totaltollate);
        }
        return cappedQty;
    }

    @Override
    public void onRejectQuantityChanged(final int position,  double rejectQty, CounterView rej_qty) {
        // Posted so the row lookup runs after the current layout; while a layout is being computed
        // the change is skipped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    try {
                        // If the row has no bound holder, this throws and the catch below skips
                        // the whole update, including storing rej_qty.
                        View itemView = recyclerView.findViewHolderForAdapterPosition(position).itemView;
                        ConcordEdittext reject_type = itemView.findViewById(R.id.rejection_remark);
                        TextInputLayout rejection_remark_out = itemView.findViewById(R.id.rejection_remark_out);
                        JSONObject jsonObject = shownItem(position);
                        jsonObject.put("rej_qty", rejectQty);
                        // A positive rejection reveals the reason field so the user can choose
                        // one.
                        if (rejectQty > 0) {
                            if (rejection_remark_out.getVisibility() == View.GONE) {
                                rejection_remark_out.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Clearing the rejection also clears the stored reason and the field,
                            // and hides the reason input.
                            try {
                                jsonObject.put("reject_type", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            reject_type.setText("");
                            if (rejection_remark_out.getVisibility() == View.VISIBLE) {
                                rejection_remark_out.setVisibility(View.GONE);
                            }
                        }
                        // Recomputed because the rejected quantity lowers the net quantity.
                        calculateTax(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRejectQtyUnitChanged(int position, String name, String id) {
        // Records the rejected quantity's unit only; amounts are not recomputed.
        if (itemList != null && itemList.size() >= position) {
            JSONObject jsonObject = shownItem(position);
            try {
                jsonObject.put("rej_qty_unitid", id);
                jsonObject.put("rej_qty_unitname", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
