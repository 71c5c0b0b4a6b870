/*
 * Shows the party account list for the second payment requisition step, fetched with a POST and
 * filtered by the search box. Loading waits until the fragment is both started and visible to the
 * user. onStart and setUserVisibleHint each lead to init, and isStarted limits init to one run per
 * instance. init binds the views, sets up the search box and calls getJsonData, whose response
 * fills arrayList and builds the list adapter. onQueryTextChange then builds a filtered subset of
 * arrayList on each change of the query.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.adapters.SelectPartynameListviewAdapter;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.EventPartySelected;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondStep extends BaseFragment implements SearchView.OnQueryTextListener {
    private ListView listView;
    ProgressBar progressBar;
    private ArrayList<JSONObject> arrayList;
    private SelectPartynameListviewAdapter selectPartyName;
    private TextView done;
    private SearchView searchbox;
    private JSONArray jsonArray2;
    private String token, main_url, user_id;
    private boolean viewcreated;
    private SharedPreferences sharedPreferences;
    View rootView;
    Context context;
    /**
     * Set once init has run and never reset, so views and data load once per fragment instance.
     */
    private Boolean isStarted = false;
    private Boolean isVisible = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These preferences are read again when the request is sent, to supply the token in
        // getParams.
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because init may run later, from setUserVisibleHint, and needs it to
        // find the views.
        rootView = inflater.inflate(R.layout.second_step_addpaymentrequisition, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers only when not yet registered, since EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // isStarted makes init run once per instance, whichever of onStart or setUserVisibleHint
        // (once the view exists) first sees the fragment visible.
        if (this.getUserVisibleHint() == true && isStarted != true) {
            isStarted = true;
            init();
        }
    }

    private void init() {
        // Session values come from the application object here, but the token actually sent is
        // read from shared preferences in getParams.
        main_url = ((MyApplicationClass) getActivity().getApplication()).getMain_url();
        user_id = ((MyApplicationClass) getActivity().getApplication()).getUser_id();
        token = ((MyApplicationClass) getActivity().getApplication()).getToken();
        viewcreated = true;
        progressBar = rootView.findViewById(R.id.progressbar);
        listView = rootView.findViewById(R.id.listView);
        // Lets the list hold several checked rows at once.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        done = rootView.findViewById(R.id.done);

        searchbox = rootView.findViewById(R.id.searchbox);
        searchbox = rootView.findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchbox
                .findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHint("Enter text here");
        searchbox.setMaxWidth(Integer.MAX_VALUE);
        // A press expands the search box on ACTION_DOWN. Returning true consumes every touch event
        // on it, so the view's own touch handling does not run.
        searchbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchbox.onActionViewExpanded();
                }
                return true;
            }
        });
        searchbox.setQueryHint("Enter text here");
        searchbox.setOnQueryTextListener(this);

        getJsonData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // The rootView test keeps init from running before onCreateView. If the hint arrives
        // earlier, onStart runs init instead once the fragment starts while visible.
        if (isStarted == false && isVisible == true && rootView != null) {
            isStarted = true;
            init();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStop() {
        // Unregisters on every stop, and onStart registers again, so events are received only
        // while the fragment is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    //To download the party name list
    private void getJsonData() {
        progressBar.setVisibility(View.VISIBLE);
        // arrayList is replaced before the request is sent, so a query typed while loading filters
        // an empty list.
        arrayList = new ArrayList<>();
        final String url = main_url + "/app/api.php?s=spt_get_acc_by_site";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest poststringrequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressBar.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(response);
                            String res_code = object.getString("res_code");
                            String res_msg = object.getString("res_msg");
                            if (res_code.equals("1")) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    arrayList.add(jsonObject);
                                }
                                // An empty data array shows the no-records view, and setListView
                                // still runs with the empty list.
                                if (jsonArray.length() == 0)
                                {

                                    rootView.findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                                }

                                setListView();

                            } else if (res_code.equals("0")) {
                                Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                context.sendBroadcast(intent);
                                Intent i = new Intent(context, EnterCpin.class);
                                context.startActivity(i);
                            }

                        } catch (JSONException e) {
                            // A parse error is reported together with the raw response, and the
                            // exception text is shown to the user.
                            GeneralUtility.sendErrorReportToServer(response, e, context);

                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the progress bar is hidden and the error text is
                        // shown.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                // Volley calls this when it builds the request body, so the token is read from
                // shared preferences at send time, which also overwrites the token field. The map
                // is passed through filterParams before it is returned.
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id == null ? "" : user_id);
                token = sharedPreferences.getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        poststringrequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(poststringrequest);
    }

    //to set the adapter to the list
    private void setListView() {
        // Builds a new adapter over the full arrayList. Until it exists, onQueryTextChange skips
        // updating the list.
        selectPartyName = new SelectPartynameListviewAdapter(context, arrayList, null);
        listView.setAdapter(selectPartyName);

    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Uses a case-insensitive substring match on account_name: "blue" matches "Blue Traders",
        // and an empty query matches every row. Rows without account_name are reported and left
        // out. Returns true to mark the change as handled.
        ArrayList<JSONObject> arrayList2 = new ArrayList<JSONObject>();
        if (arrayList != null) {
            for (JSONObject object : arrayList) {
                try {
                    if (object.getString("account_name").toLowerCase().contains(newText.toLowerCase()))
                    {
                        arrayList2.add(object);
                    }

                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer("", e, context);
                    e.printStackTrace();
                }
            }
            if (selectPartyName != null)
                selectPartyName.updateList(arrayList2);

        }

        return true;
    }
    /**
     * With sticky = true, the most recently posted EventPartySelected, if any, is delivered on the
     * main thread right after registration in onStart.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventPartySelected event) {

    }
}
