/*
 * Maps units of measure for an item on the second page of the item master entry. The unit list is
 * fetched when the page becomes visible and the stock unit label differs from the one chosen on
 * the first page. In the response, units whose name matches that stock unit's short name are
 * marked as default with a 1:1 conversion. The adapter's from and to quantity edits are written
 * into the fragment's units array, the same array passed to updateList. goForward then returns the
 * units flagged as default. The server's res_code drives the outcome: 1 loads the list, 0 shows
 * the message, and 3 signals an expired session.
 */
package com.melrarix.concorderp.fragments.item_master;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.ItemMasterEntry;
import com.melrarix.concorderp.adapters.ItemUnitRecyclerviewAdapter;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemUnitsSecondStep extends BaseCommonFragment implements ItemUnitRecyclerviewAdapter.EventListener {

    private String user_id;
    private String token;
    private String main_url;
    private String site_id;
    private String company_id;
    /**
     * Stays null until a fetch returns res_code "1"; later fetches replace it with a new array.
     */
    private JSONArray units;
    RecyclerView recyclerView;
    ItemUnitRecyclerviewAdapter adapter;
    TextView stockUnitText;
    /**
     * Tags each request with the class name so requests from this fragment can be identified in
     * the shared queue.
     */
    String tag = getClass().getSimpleName();


    @Override
    protected int getLayoutId() {
        return R.layout.map_units_fragment;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        user_id = bundle.getString("user_id");
        token = bundle.getString("token");
        main_url = bundle.getString("main_url");
        site_id = bundle.getString("site_id");
        company_id = bundle.getString("company_id");

        recyclerView = rootView.findViewById(R.id.recyclerView);
        stockUnitText = rootView.findViewById(R.id.stock_unit);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter reports quantity edits back to this fragment through its EventListener
        // methods.
        adapter = new ItemUnitRecyclerviewAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts to the unit_list_map endpoint and shows a progress dialog that both the success and
     * error callbacks dismiss.
     */
    private void getUnits() {
        showProgressDialog();
        String url = main_url + "/app/api.php?s=unit_list_map";
        HashMap<String, String> parmas = new HashMap<>();
        // A null user id or site id is sent as an empty string.
        parmas.put("user_id", user_id == null ? "" : user_id);
        parmas.put("site_id", site_id == null ? "" : site_id);
        // The token is re-read from shared preferences on every call instead of using the argument
        // value, falling back to an empty string.
        token = getSharedPreferences().getString("token", "");
        parmas.put("token", token);
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    switch (res_code) {
                        case "1":
                            units = jsonObject.getJSONArray("data");
                            for (int i = 0; i < units.length(); i++) {
                                JSONObject unit = units.getJSONObject(i);
                                // The match is case-insensitive, so "KG" matches a stock unit
                                // short name of "kg". Every matching unit is flagged, so duplicate
                                // names yield more than one default.
                                if (unit.getString("munit_name").equalsIgnoreCase(((ItemMasterEntry) getActivity()).getShortStockUnitName())) {
                                    unit.put("conv_from_qty", "1");
                                    unit.put("conv_to_qty", "1");
                                    unit.put("is_default", "Y");
                                }
                            }
                            // The stock unit name is passed after the list, so the adapter
                            // receives both once the default flags are already set.
                            adapter.updateList(units);
                            adapter.setStockUnitShortName(((ItemMasterEntry) getActivity()).getShortStockUnitName());
                            break;
                        case "0":
                            Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                            // For code 3 the message is shown, an ACTION_SESSION_EXPIRED broadcast
                            // is sent, and the PIN entry screen is opened.
                            Intent sesion_expired = new Intent("ACTION_SESSION_EXPIRED");
                            mContext.sendBroadcast(sesion_expired);
                            Intent enterCpin = new Intent(mContext, EnterCpin.class);
                            startActivity(enterCpin);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only dismiss the dialog; the previously loaded units stay in
                // place.
                cancelProgressDialog();
            }
        });
        // Caching is off, so each visit that triggers a fetch reaches the server.
        concordNetworkRequests.setShouldCache(false);
        concordNetworkRequests.setmParams(parmas);
        concordNetworkRequests.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before onContentReady runs, recyclerView is null, so visibility hints that arrive
            // before the view exists do nothing.
            if (recyclerView != null && getActivity() != null) {
                if (stockUnitText.getText() != null) {
                    // For example, a label of "Stock unit: kg" with a current stock unit of kg
                    // skips the fetch. If the first page changes the unit to pcs, the texts differ
                    // and the list is reloaded.
                    if (!String.valueOf(stockUnitText.getText()).equals(String.format("Stock unit: %s", ((ItemMasterEntry) getActivity()).getShortStockUnitName()))) {
                        getUnits();
                    }
                } else {
                    getUnits();
                }
                // The label is refreshed after the check, so the next visit fetches again only if
                // the stock unit has changed since.
                stockUnitText.setText(String.format("Stock unit: %s", ((ItemMasterEntry) getActivity()).getShortStockUnitName()));
            }
        }
    }

    /**
     * Empty or "0" input is ignored, so clearing the field leaves the stored conv_from_qty at its
     * previous value.
     */
    @Override
    public void fromQuantityChanged(int position, String quantity) {
        if (TextUtils.isEmpty(quantity) | quantity.equalsIgnoreCase("0")) {
            return;
        }
        // Edits that arrive before any units are loaded are dropped. An index past the end raises
        // a JSONException, which is caught.
        if (units != null && units.length() >= position) {
            try {
                units.getJSONObject(position).put("conv_from_qty", quantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the same rules as fromQuantityChanged, but writes conv_to_qty.
     */
    @Override
    public void toQuantityChanged(int position, String quantity) {
        if (TextUtils.isEmpty(quantity) | quantity.equalsIgnoreCase("0")) {
            return;
        }
        if (units != null && units.length() >= position) {
            try {
                units.getJSONObject(position).put("conv_to_qty", quantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the units whose is_default is "Y", ignoring case; these are the units flagged in
     * getUnits, with any conversion edits applied. Units without the key are skipped.
     */
    public ArrayList<JSONObject> goForward() {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        for (int i = 0; i < units.length(); i++) {
            try {
                if (units.getJSONObject(i).has("is_default")) {
                    if (units.getJSONObject(i).getString("is_default").equalsIgnoreCase("Y")) {
                        if (units.getJSONObject(i).getString("munit_name").equalsIgnoreCase(String.valueOf(stockUnitText.getText()))) {
                        }
                        arrayList.add(units.getJSONObject(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }
}
