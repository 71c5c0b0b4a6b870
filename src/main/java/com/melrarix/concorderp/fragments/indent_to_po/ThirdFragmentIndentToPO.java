/*
 * Shows and edits the PO lines held in the host IndentToPoEntry activity's item_details list, and
 * keeps the host's running totals in step with it. Whenever the page becomes visible,
 * setUserVisibleHint refreshes the adapter and recomputes the taxable and after-discount totals,
 * plus the tax and discount flags, from every line. Tapping a row, or the FAB's manual-add entry,
 * opens AddMoreIndentToPOItem. onActivityResult then either replaces the edited line or appends a
 * new one, updating totals and quantity before redrawing. The list is the one StepOneForIndentToPO
 * adds to and removes from, so both fragments share that state through the host.
 */
package com.melrarix.concorderp.fragments.indent_to_po;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreIndentToPOItem;
import com.melrarix.concorderp.activities.IndentToPoEntry;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterIndentToPOItemMannual;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdFragmentIndentToPO extends BaseCommonFragment implements RecyclerviewAdapterIndentToPOItemMannual.OnItemClicked {

    private String api;
    ArrayList<JSONObject> items;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    RecyclerviewAdapterIndentToPOItemMannual adapter;
    private String main_url;
    private HashMap<String, String> params;
    private SearchView searchbox;
    private String site_id;
    private String token;
    private String user_id;


    String tag = getClass().getSimpleName();
    JSONObject grnInfo;
    /**
     * Shown only when item_details is empty after an add or edit result.
     */
    TextView noRecordsView;
    FabSpeedDial fabMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.indent_to_indent_list;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        // Arguments are optional here; without them the connection fields stay null.
        Bundle bundle = getArguments();
        grnInfo = ((IndentToPoEntry) getActivity()).getGrninfo();
        if (bundle != null) {
            main_url = bundle.getString("main_url");
            site_id = bundle.getString("site_id");
            token = bundle.getString("token");
            user_id = bundle.getString("user_id");
        }
        items = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recyclerView);

        noRecordsView = rootView.findViewById(R.id.no_records_available);

        // The adapter starts empty; its rows are supplied from the host's list in
        // setUserVisibleHint.
        adapter = new RecyclerviewAdapterIndentToPOItemMannual(mContext);
        recyclerView.setAdapter(adapter);


        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        fabMenu = rootView.findViewById(R.id.fabSpeedDial);
        swipeRefresh = rootView.findViewById(R.id.swipeView);

        fabMenu.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(final MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // The manual-add entry opens the item form with no extras, so unless the
                    // result carries a position extra it takes the append branch in
                    // onActivityResult.
                    case R.id.add_mannual:
                        Intent intent2 = new Intent(mContext, AddMoreIndentToPOItem.class);
                        startActivityForResult(intent2, ADD_MORE);
                        break;
                }
                // Returning true marks every menu selection as handled, including ids with no
                // matching case.
                return true;
            }
        });


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides the indicator; nothing is reloaded.
                swipeRefresh.setRefreshing(false);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onContentReady has run, so the adapter and recyclerView null
        // checks skip the work until the views exist.
        super.setUserVisibleHint(isVisibleToUser);
        if (adapter != null) {
            adapter.updateList(((IndentToPoEntry)getActivity()).getItem_details());
            adapter.setOnItemClicked(this);
        }
        // Totals are rebuilt from scratch each time the page becomes visible. Both are zeroed,
        // then each line's total_taxable_amount and total_after_discount is added; lines of 50 and
        // 30 give 80. total_quantity is not recomputed here.
        if (isVisibleToUser && recyclerView != null) {
            if (((IndentToPoEntry) getActivity()).getItem_details() != null) {
                ((IndentToPoEntry) getActivity()).setTotal_taxable_amount(0);
                ((IndentToPoEntry) getActivity()).setTotal_after_discount(0);
                for (int i = 0; i < ((IndentToPoEntry) getActivity()).getItem_details().size(); i++) {

                    JSONObject object = ((IndentToPoEntry) getActivity()).getItem_details().get(i);

                    try {
                        System.out.println("Taxable Total--> " + ((IndentToPoEntry) getActivity()).getTotal_taxable_amount() + "   " + object.getDouble("total_taxable_amount"));
                        ((IndentToPoEntry) getActivity()).setTotal_taxable_amount(((IndentToPoEntry) getActivity()).getTotal_taxable_amount() + object.getDouble("total_taxable_amount"));
                        ((IndentToPoEntry) getActivity()).setTotal_after_discount(((IndentToPoEntry) getActivity()).getTotal_after_discount() + object.getDouble("total_after_discount"));
                        // The tax flag turns on when a line has a tax_id that is neither "0" nor
                        // empty; in this file it is only ever set to true, never cleared.
                        if (!object.getString("tax_id").equalsIgnoreCase("0") && !TextUtils.isEmpty(object.getString("tax_id")) && !((IndentToPoEntry) getActivity()).isTax_used()) {
                            ((IndentToPoEntry) getActivity()).setTax_used(true);
                        }
                        // The discount flag follows the same rule for dis_rate.
                        if (!object.getString("dis_rate").equalsIgnoreCase("0") && !TextUtils.isEmpty(object.getString("dis_rate")) && !((IndentToPoEntry) getActivity()).isDiscount_used()) {
                            ((IndentToPoEntry) getActivity()).setDiscount_used(true);
                        }

                    } catch (JSONException e) {
                        // A missing or non-numeric key stops processing of that line only; any
                        // amounts already added for it stay in the totals.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Request code for the item form, shared by manual adds and row edits.
     */
    private final int ADD_MORE=100;
    private final int ADD_MORE2=200;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case ADD_MORE:
                    // A position extra marks an edit of an existing line; without it, the result
                    // is treated as a new line.
                    if(data.hasExtra("position")){
                        if (((IndentToPoEntry) getActivity()).getItem_details() != null) {
                            try {
                                // The line returned by the form arrives as a JSON string in the
                                // item_details extra.
                                JSONObject jsonObject = new JSONObject(data.getStringExtra("item_details"));

                                System.out.println("Data intent:--->" + jsonObject);

                                ((IndentToPoEntry) getActivity()).setTotal_taxable_amount(((IndentToPoEntry) getActivity()).getTotal_taxable_amount() + jsonObject.getDouble("total_taxable_amount"));

                                ((IndentToPoEntry) getActivity()).setTotal_after_discount(((IndentToPoEntry) getActivity()).getTotal_after_discount() + jsonObject.getDouble("total_after_discount"));

                                // set returns the line being replaced, so total_quantity moves by
                                // the difference. For example, a total of 10 with an old rec_qty
                                // of 4 and a new rec_qty of 6 becomes 12.
                                JSONObject replaced = (((IndentToPoEntry) getActivity()).getItem_details()).set(data.getIntExtra("position",-1),jsonObject);
                                ((IndentToPoEntry) getActivity()).setTotal_quantity(((IndentToPoEntry) getActivity()).getTotal_quantity() - replaced.getDouble("rec_qty") + jsonObject.getDouble("rec_qty"));
                                if (adapter != null) {
                                    adapter.updateList(((IndentToPoEntry) getActivity()).getItem_details());
                                }



                                ((IndentToPoEntry) getActivity()).setTotal_taxable_amount(0);
                                ((IndentToPoEntry) getActivity()).setTotal_after_discount(0);
                                // After the replacement, the taxable and after-discount totals are
                                // rebuilt from every line, so they reflect the edited values rather
                                // than the increment above.
                                for (int i = 0; i < ((IndentToPoEntry) getActivity()).getItem_details().size(); i++) {

                                    JSONObject object = ((IndentToPoEntry) getActivity()).getItem_details().get(i);

                                    try {
                                        System.out.println("Taxable Total--> " + ((IndentToPoEntry) getActivity()).getTotal_taxable_amount() + "   " + object.getDouble("total_taxable_amount"));
                                        ((IndentToPoEntry) getActivity()).setTotal_taxable_amount(((IndentToPoEntry) getActivity()).getTotal_taxable_amount() + object.getDouble("total_taxable_amount"));
                                        ((IndentToPoEntry) getActivity()).setTotal_after_discount(((IndentToPoEntry) getActivity()).getTotal_after_discount() + object.getDouble("total_after_discount"));
                                        if (!object.getString("tax_id").equalsIgnoreCase("0") && !TextUtils.isEmpty(object.getString("tax_id")) && !((IndentToPoEntry) getActivity()).isTax_used()) {
                                            ((IndentToPoEntry) getActivity()).setTax_used(true);
                                        }
                                        if (!object.getString("dis_rate").equalsIgnoreCase("0") && !TextUtils.isEmpty(object.getString("dis_rate")) && !((IndentToPoEntry) getActivity()).isDiscount_used()) {
                                            ((IndentToPoEntry) getActivity()).setDiscount_used(true);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The empty notice is updated even when parsing the result failed.
                            if (((IndentToPoEntry) getActivity()).getItem_details().size() == 0) {
                                noRecordsView.setVisibility(View.VISIBLE);
                            } else if (((IndentToPoEntry) getActivity()).getItem_details().size() > 0) {
                                noRecordsView.setVisibility(View.GONE);
                            }
                        }
                    }else {

                        if (((IndentToPoEntry) getActivity()).getItem_details() != null) {
                            try {
                                // For a new line, its amounts and rec_qty are added to the running
                                // totals directly; totals of 80 plus a line of 20 give 100. The
                                // amount totals are rebuilt from all lines the next time the page
                                // becomes visible.
                                JSONObject jsonObject = new JSONObject(data.getStringExtra("item_details"));

                                System.out.println("Data:--->" + jsonObject);


                                ((IndentToPoEntry) getActivity()).setTotal_taxable_amount(((IndentToPoEntry) getActivity()).getTotal_taxable_amount() + jsonObject.getDouble("total_taxable_amount"));

                                ((IndentToPoEntry) getActivity()).setTotal_after_discount(((IndentToPoEntry) getActivity()).getTotal_after_discount() + jsonObject.getDouble("total_after_discount"));


                                ((IndentToPoEntry) getActivity()).getItem_details().add(jsonObject);
                                ((IndentToPoEntry) getActivity()).setTotal_quantity(((IndentToPoEntry) getActivity()).getTotal_quantity() + jsonObject.getDouble("rec_qty"));
                                if (adapter != null) {
                                    adapter.updateList(((IndentToPoEntry) getActivity()).getItem_details());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Visibility of the empty notice follows the list size after the
                            // append.
                            if (((IndentToPoEntry) getActivity()).getItem_details().size() == 0) {
                                noRecordsView.setVisibility(View.VISIBLE);
                            } else if (((IndentToPoEntry) getActivity()).getItem_details().size() > 0) {
                                noRecordsView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(JSONObject json, int pos) {
        // Opens the item form with the tapped line and its adapter position. The result comes back
        // to onActivityResult under ADD_MORE, whose edit branch is taken only when the result
        // carries a position extra.
        Intent intent=new Intent(mContext,AddMoreIndentToPOItem.class);
        intent.putExtra("jsonObject",json.toString());
        intent.putExtra("position",pos);
        startActivityForResult(intent,ADD_MORE);
    }


}
