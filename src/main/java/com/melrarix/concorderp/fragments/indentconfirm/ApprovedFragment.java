/*
 * Shows, in a ListView, the entries of the static IndentConfirmActivity.jsonArray whose "status"
 * string is "1". onAttach keeps the Context, and onCreateView inflates the layout and holds the
 * list. onActivityCreated then filters the shared array and binds an adapter. Because the array is
 * read only at that point, rows added to it later do not appear until the fragment's activity is
 * created again.
 */
package com.melrarix.concorderp.fragments.indentconfirm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.IndentConfirmActivity;
import com.melrarix.concorderp.adapters.ListviewAdapterApprovedIntentFragment;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedFragment extends BaseFragment {
    ListView listView;

    ArrayList<JSONObject> filteredItems;

    Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.approve_fragment_layout, container, false);
        listView = view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The list is rebuilt on each call, so a re-created view does not keep rows from an
        // earlier pass.
        filteredItems = new ArrayList<>();
        super.onActivityCreated(savedInstanceState);
        // Logs the whole array whenever it exists, including when it is empty.
        if(IndentConfirmActivity.jsonArray != null) {
            GeneralUtility.log(IndentConfirmActivity.jsonArray.toString());
        }
        // When the array is null or empty, no adapter is set and the list stays blank.
        if(IndentConfirmActivity.jsonArray != null && IndentConfirmActivity.jsonArray.length() > 0) {
            for (int i=0; i<IndentConfirmActivity.jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = IndentConfirmActivity.jsonArray.getJSONObject(i);
                    // getString throws when "status" is missing. That row is then skipped and
                    // reported, and the loop goes on with the next index.
                    if(jsonObject.getString("status").equals("1")) {
                        filteredItems.add(jsonObject);
                    }
                } catch (JSONException e) {
                    // context is set in onAttach, which runs before this lifecycle callback.
                    GeneralUtility.sendErrorReportToServer("", e, context);
                    e.printStackTrace();
                }
            }

            ListviewAdapterApprovedIntentFragment listviewAdapter = new ListviewAdapterApprovedIntentFragment(context, filteredItems);
            listView.setAdapter(listviewAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
