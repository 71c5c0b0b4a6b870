/*
 * Backs a spinner with a JSONArray of unit objects, where each row shows "munit_name" and
 * "munit_id" taken from the same array index. getIndex maps a unit name back to its index so
 * callers can preselect an entry.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomAdapterSpinnerVendorPoDetails extends BaseAdapter {
     Context context;
    LayoutInflater inflater;
    JSONArray jsonArray;

    public CustomAdapterSpinnerVendorPoDetails(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.inflater = (LayoutInflater.from(context));
    }
    public JSONArray getJsonArray() {
        return jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }


    /**
     * Searches linearly and case-insensitively on "munit_name" and returns the first match. When
     * nothing matches it returns 0, so an unknown name selects the first entry, exactly as a real
     * match at index 0 would. Entries that fail to parse are reported and skipped.
     */
    public int getIndex(String name) {
        for (int i=0;i<jsonArray.length();i++) {
            try {
                if (jsonArray.getJSONObject(i).getString("munit_name").equalsIgnoreCase(name))
                    return i;
            } catch (JSONException e) {
                GeneralUtility.sendErrorReportToServer("",e,context);
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns null; callers that need a row's data read getJsonArray at the same position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View child, ViewGroup parent) {
        // Inflates a new row on every call instead of reusing the recycled view.
        child = inflater.inflate(R.layout.layout_custom_spinner, null);
        TextView mname = (TextView) child.findViewById(R.id.name);
        TextView id = (TextView) child.findViewById(R.id.id);
        try {
            mname.setText(jsonArray.getJSONObject(pos).getString("munit_name"));
            id.setText(jsonArray.getJSONObject(pos).getString("munit_id"));
        } catch (JSONException e) {
            // A parse failure is reported to the server, and the row's text views keep their
            // layout defaults.
            GeneralUtility.sendErrorReportToServer("",e,context);
            e.printStackTrace();
        }
        return child;
    }
}
