/*
 * Suggests dealers in a drop-down by querying a remote dealer list as the user types. The filter
 * passes the typed text to getList, which sends a Volley GET request on the app's shared request
 * queue. The response's "data" array replaces the contents of mDealers, and the callback then
 * reassigns mDealers and refreshes the adapter. getCount, getItem and getView all read mDealers,
 * so the drop-down shows whatever the latest handled response left there.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoAutoSuggestAdapter extends ArrayAdapter implements Filterable {

    /**
     * Current suggestions; empty at first, then cleared and refilled each time a response is
     * handled.
     */
    private ArrayList<JSONObject> mDealers = new ArrayList<>();

    public DemoAutoSuggestAdapter(Context context, int resId) {
        super(context, resId);
    }

    /**
     * Here we specify the size of the drop down items.
     * @return count of items
     */
    @Override
    public int getCount() {
        return mDealers.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mDealers.get(position);
    }


    @Override
    public Filter getFilter() {
        // A new Filter object is built on every call.
        Filter nameFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint returns empty results and sends no request.
                if (constraint != null) {
                    try {
                        String text = constraint.toString();

                        // The callback assigns the fetched list to mDealers, writes its size into
                        // results and notifies the adapter, so the drop-down refreshes when the
                        // response arrives.
                        getList(text, new com.melrarix.concorderp.adapters.DemoAutoSuggestAdapter.ResponseListener() {
                            @Override
                            public void uploadListener(ArrayList<JSONObject> list) {
                                mDealers = list;
                                results.values = mDealers;
                                results.count = mDealers.size();
                                notifyDataSetChanged();
                            }
                        });

                    } catch (Exception e) {
                        Log.d("HUS", "EXCEPTION " + e);
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Refreshes when the results report items and otherwise marks the data invalid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        return nameFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflates a new platform single-text row on every call and fills it with the entry's
        // "dealer_name".
        View view = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        JSONObject obj = mDealers.get(position);
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        try {
            name.setText(obj.getString("dealer_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void getList(String txt, com.melrarix.concorderp.adapters.DemoAutoSuggestAdapter.ResponseListener listener) {

        // The typed text is percent-encoded so that spaces and symbols cannot break the query
        // string.
        String url = "http://n.example/nsales/app/app_dealer_list.php?city_id=%&dealerlike=" + Uri.encode(txt) + "&user_id=1";

        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first makes each response replace the earlier suggestions instead of
                // adding to them.
                mDealers.clear();
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("data");

                    for (int i = 0; i < array.length(); i++) {
                        mDealers.add(array.getJSONObject(i));
                    }

                    // Passes the same list object, so the listener's assignment leaves mDealers
                    // pointing at it.
                    listener.uploadListener(mDealers);

                } catch (JSONException e) {
                    // On a malformed response the list is left empty and the listener is still
                    // called, so the drop-down refreshes to show nothing.
                    e.printStackTrace();
                    mDealers.clear();
                    listener.uploadListener(mDealers);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        MyApplicationClass.getInstance().getRequestQueue().add(req);
    }

    /**
     * Called by getList with the parsed dealer objects.
     */
    public interface ResponseListener {
        void uploadListener(ArrayList<JSONObject> list);
    }
}
