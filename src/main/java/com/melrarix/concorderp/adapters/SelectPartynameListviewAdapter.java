package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.melrarix.concorderp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Account rows for a ListView: a hidden TextView "id" with account_id and a CheckedTextView "name"
 * with account_name. With an OnClicked listener the adapter handles row taps itself: the tapped
 * account is checked, the others unchecked, and it is handed to the listener. Without one, taps go
 * to the ListView's own item click listener.
 */
public class SelectPartynameListviewAdapter extends BaseAdapter {
    private final Context context;
    private final OnClicked onClicked;
    private ArrayList<JSONObject> accounts;
    private JSONObject selected;

    public SelectPartynameListviewAdapter(Context context, ArrayList<JSONObject> accounts, OnClicked onClicked) {
        this.context = context;
        this.accounts = accounts;
        this.onClicked = onClicked;
    }

    /**
     * Replaces the shown list, e.g. with a search result, and redraws. The checked account stays
     * checked if it is in the new list.
     */
    public void updateList(ArrayList<JSONObject> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts != null ? accounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_select_partyname, parent, false);
        }
        TextView idText = convertView.findViewById(R.id.id);
        CheckedTextView nameText = convertView.findViewById(R.id.name);
        final JSONObject account = accounts.get(position);
        try {
            idText.setText(account.getString("account_id"));
            nameText.setText(account.getString("account_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (onClicked != null) {
            nameText.setChecked(account == selected);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = account;
                    notifyDataSetChanged();
                    onClicked.onClicked(account);
                }
            });
        }
        return convertView;
    }

    public interface OnClicked {
        void onClicked(JSONObject jsonObject);
    }
}
