/*
 * Shows a list of JSON rows in a vertical RecyclerView and turns a tap on a row into a screen
 * launch. The array given to the constructor is kept in items. onCreateView inflates the layout
 * and finds the RecyclerView, and onActivityCreated then calls setData. setData cleans each row in
 * place and hands the array to a RecyclerViewAdapterBottomSheet. The adapter reports taps back
 * through the LedgerClickHandler built in setData, which reads the tapped row's activity,
 * next_activity, api, next_pattern and title keys to decide which activity, if any, to start.
 */
package com.melrarix.concorderp.fragments.my_pendancies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ActivateDeviceActivity;
import com.melrarix.concorderp.activities.CommonListActivity;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterBottomSheet;
import com.melrarix.concorderp.interfaces.LedgerClickHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OtherPendancies extends Fragment {
    RecyclerView recyclerView;
    /**
     * Each OtherPendancies renders the array passed to its own constructor.
     */
    JSONArray items;
    Context context;

    /**
     * Leaves items null. setData then throws on its first items.length() call, the catch at its
     * end logs it, and no adapter is attached.
     */
    public OtherPendancies() {
    }

    @SuppressLint("ValidFragment")
    public OtherPendancies(String title, JSONArray arrayList) {
        items = arrayList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for setData, which needs it for the adapter, the layout manager and every Intent
        // built in the click handler.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.bottom_sheet_modal, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        if (recyclerView == null) {
            System.out.println("recyclerView is null");
        } else {
            System.out.println("recyclerView is not null");
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView has already been looked up when setData
        // attaches the adapter to it.
        setData();
    }

    public void setData(JSONArray arrayList) {

    }

    private void setData() {
        try {

            // Rows are changed in place inside items, so the adapter built below gets the cleaned
            // values. A row that is not a JSONObject makes getJSONObject throw, and the outer
            // catch then stops the whole setup.
            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonObject = items.getJSONObject(i);
                System.out.println("Slide Up " + jsonObject);
                // For label and value, a missing key, an empty string, or the text null or none in
                // any letter case all become "". Every row therefore leaves the loop with both
                // keys present as strings.
                if (jsonObject.has("label")) {
                    if (TextUtils.isEmpty(jsonObject.getString("label")) || jsonObject.getString("label").equalsIgnoreCase("null") || jsonObject.getString("label").equalsIgnoreCase("none")) {
                        jsonObject.put("label", "");
                    }
                } else {
                    jsonObject.put("label", "");
                }
                if (jsonObject.has("value")) {
                    if (TextUtils.isEmpty(jsonObject.getString("value")) || jsonObject.getString("value").equalsIgnoreCase("null") || jsonObject.getString("value").equalsIgnoreCase("none")) {
                        jsonObject.put("value", "");
                    }
                } else {
                    jsonObject.put("value", "");
                }
                // value_2 is cleaned the same way and then shown as a rupee amount: "1500" becomes
                // "₹ 1500", while "₹1500" is left alone because of the startsWith check. That
                // check also stops a second pass over the same rows from adding a second symbol.
                if (jsonObject.has("value_2")) {
                    if (TextUtils.isEmpty(jsonObject.getString("value_2")) || jsonObject.getString("value_2").equalsIgnoreCase("null") || jsonObject.getString("value_2").equalsIgnoreCase("none")) {
                        jsonObject.put("value_2", "");
                    } else {
                        if (!jsonObject.getString("value_2").startsWith("₹")) {
                            jsonObject.put("value_2", "₹ " + jsonObject.getString("value_2"));
                        }
                    }
                } else {
                    jsonObject.put("value_2", "");
                }
            }
            RecyclerViewAdapterBottomSheet recyclerViewAdapter = new RecyclerViewAdapterBottomSheet(context, items, new LedgerClickHandler() {
                @Override
                public void onClickPerformed(JSONObject object) {
                    try {
                        // The activity value is a class name in the
                        // com.melrarix.concorderp.activities package, loaded by reflection. An
                        // unknown name makes Class.forName throw, and the catch below logs it.
                        // This launch does not skip the next_activity checks, so one tap can start
                        // two screens.
                        if (object.has("activity")) {
                            if (!TextUtils.isEmpty(object.getString("activity")) && !object.getString("activity").equalsIgnoreCase("null") && !object.getString("activity").equalsIgnoreCase("none")) {
                                Intent intent = new Intent(context, Class.forName("com.melrarix.concorderp.activities." + object.getString("activity")));
                                startActivity(intent);
                            }
                        }
                        if (object.has("next_activity")) {
                            if (!TextUtils.isEmpty(object.getString("next_activity")) && !object.getString("next_activity").equalsIgnoreCase("null") && !object.getString("next_activity").equalsIgnoreCase("none")) {
                                // approval and list are matched without regard to case, and any
                                // other next_activity value starts nothing. getString throws if
                                // api or title is missing, so the catch below skips this launch.
                                if (object.getString("next_activity").equalsIgnoreCase("approval")) {
                                    Intent intent = new Intent(context, ActivateDeviceActivity.class);
                                    intent.putExtra("api", object.getString("api"));
                                    intent.putExtra("title", object.getString("title"));
                                    startActivity(intent);
                                } else if (object.getString("next_activity").equalsIgnoreCase("list")) {
                                    if (object.has("next_pattern") && !TextUtils.isEmpty(object.getString("next_pattern")) && !object.getString("next_pattern").equalsIgnoreCase("null") && !object.getString("next_pattern").equalsIgnoreCase("none")) {
                                        Intent intent = new Intent(context, CommonListActivity.class);
                                        intent.putExtra("api", object.getString("api"));
                                        intent.putExtra("pattern", object.getString("next_pattern"));
                                        intent.putExtra("title", object.getString("title"));
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                if (object.has("api") && !TextUtils.isEmpty(object.getString("api")) && !object.getString("api").equalsIgnoreCase("null") && !object.getString("api").equalsIgnoreCase("none")) {
                                    if (object.has("next_pattern") && !TextUtils.isEmpty(object.getString("next_pattern")) && !object.getString("next_pattern").equalsIgnoreCase("null") && !object.getString("next_pattern").equalsIgnoreCase("none")) {
                                        Intent intent = new Intent(context, CommonListActivity.class);
                                        intent.putExtra("api", object.getString("api"));
                                        intent.putExtra("pattern", object.getString("next_pattern"));
                                        intent.putExtra("title", object.getString("title"));
                                        startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            // Both api and next_pattern must hold real text for the list screen to
                            // open. title is read with getString, so a row without it opens
                            // nothing.
                            if (object.has("api") && !TextUtils.isEmpty(object.getString("api")) && !object.getString("api").equalsIgnoreCase("null") && !object.getString("api").equalsIgnoreCase("none")) {
                                if (object.has("next_pattern") && !TextUtils.isEmpty(object.getString("next_pattern")) && !object.getString("next_pattern").equalsIgnoreCase("null") && !object.getString("next_pattern").equalsIgnoreCase("none")) {
                                    Intent intent = new Intent(context, CommonListActivity.class);
                                    intent.putExtra("api", object.getString("api"));
                                    intent.putExtra("pattern", object.getString("next_pattern"));
                                    intent.putExtra("title", object.getString("title"));
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Rows stack top to bottom in array order because reverseLayout is false.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(recyclerViewAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
