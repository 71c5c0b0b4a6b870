/*
 * Shows a drill-down list fetched from the server one level at a time, and returns either a tapped
 * leaf row or a comma-joined selection to the caller. onCreate reads the field names and the
 * endpoint from intent extras. It then fills the list from a passed JSON array or by requesting
 * the root level with value "0". getListFast posts the shared requestParams with sendKey set to
 * the level value, and parseResponse stores the returned rows in dataArray and pushes them into
 * listAdapter. Tapping a row whose statusKey is "N" loads its children and, only once that load
 * succeeds, pushes the row onto navigationStack, which backs the breadcrumb tags; back presses and
 * tag taps pop the stack and reload the parent level. The debounced search filters dataArray
 * locally by nameKey, so it only covers the rows of the level loaded last.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.MultiLevelListTagRecyclerviewAdapter;
import com.melrarix.concorderp.adapters.MultiLevelRecyclerviewAdapter;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonGroupedListActivity extends CommonBaseActivity implements View.OnTouchListener, MultiLevelListTagRecyclerviewAdapter.OnTagClickedListener, MultiLevelRecyclerviewAdapter.OnItemClicked
{
    RecyclerView tagRecyclerView, recyclerView;
    ViewStub commonListStub;
    ProgressBar progressBar;
    com.koonat.easyfont.TextView noRecordsText;
    /**
     * Breadcrumb path: entry i is the row whose children were loaded at depth i+1, so the children
     * of the last entry are on screen, and an empty stack means the root level ("0") is shown.
     */
    ArrayList<JSONObject> navigationStack;
    MultiLevelRecyclerviewAdapter listAdapter;
    MultiLevelListTagRecyclerviewAdapter tagAdapter;
    /**
     * Optional row taken from the "jsonObject" extra; parseResponse puts it at index 0 of every
     * non-empty level that comes from the server.
     */
    JSONObject headerObject;

    SearchView searchView;
    private BottomSheetDialog bottomSheetDialog;

    TextView titleText, noticeText;
    com.koonat.easyfont.TextView doneButton;
    /**
     * Field names supplied by the caller: sendKey is the request parameter that carries the level
     * value, sendValueKey is the row field copied into it when drilling down, statusKey is the row
     * field whose "N" marks a row with children, and nameKey is passed to both adapters and used
     * by the search.
     */
    String title, apiUrl, sendKey, sendValueKey, statusKey,nameKey;
    /**
     * Extra names under which the done button returns the joined ids and names.
     */
    String idsKey, namesKey;
    /**
     * Rows of the level loaded last, including headerObject when one is set; the search filters
     * this array, not what the adapter currently shows.
     */
    JSONArray dataArray;
    RequestQueue requestQueue;
    int position = -1;
    /**
     * Caller's POST parameters from the "params" extra; getListFast writes sendKey into this same
     * map on every call, so it always carries the most recent level value.
     */
    HashMap<String, String> requestParams;

    /**
     * Selection returned by the done button; in multi-select mode both lists start from the
     * comma-separated "names" and "ids" extras.
     */
    ArrayList<String> selectedNames;
    ArrayList<String> selectedIds;
    boolean multiSelect;
    LinearLayout searchLayout;
    boolean clickable = true;

    /**
     * Used as the Volley request tag so that onStop can cancel this screen's requests, and as the
     * source name in error reports.
     */
    String logTag = getClass().getSimpleName();

    private String Userid;

    /**
     * Debounced search subscription, disposed in onDestroy.
     */
    private Disposable searchDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_grouped_list);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        navigationStack = new ArrayList<>();
        sendKey = getIntent().getStringExtra("send_key");
        sendValueKey = getIntent().getStringExtra("send_value_key");
        statusKey = getIntent().getStringExtra("status_key");
        nameKey = getIntent().getStringExtra("name_key");
        idsKey = getIntent().getStringExtra("id_key");
        namesKey = getIntent().getStringExtra("id_name");
        doneButton = findViewById(R.id.done);
        commonListStub = findViewById(R.id.viewstub_commonlist);
        commonListStub.setLayoutResource(R.layout.notice_text);
        noRecordsText = findViewById(R.id.no_records_available);
        selectedIds = new ArrayList<>();
        selectedNames = new ArrayList<>();
        // The listener reads selectedIds and selectedNames at click time, so it sees the lists
        // that replace these ones further down in multi-select mode.
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                // An empty selection is sent as the single value "0"; otherwise the first "0"
                // placeholder is dropped. For example, ids "0,12,7" from the intent come back as
                // "12,7", an intent value of just "0" comes back as "", and an empty list comes
                // back as "0".
                if (selectedIds != null && selectedIds.size() == 0)
                {
                    selectedIds.add("0");
                } else
                    selectedIds.remove("0");

                if (selectedNames != null && selectedNames.size() == 0)
                {
                    selectedNames.add("0");
                } else
                    selectedNames.remove("0");

                intent.putExtra(idsKey, TextUtils.join(",", selectedIds));
                intent.putExtra(namesKey, TextUtils.join(",", selectedNames));
                // The rows of the level loaded last go back as text as well, in the same
                // "json_array" form that onCreate accepts.
                intent.putExtra("json_array", dataArray != null ? dataArray.toString() : "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        tagAdapter = new MultiLevelListTagRecyclerviewAdapter(this,nameKey);
        tagRecyclerView = (RecyclerView) findViewById(R.id.tag_list);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagRecyclerView.setAdapter(tagAdapter);
        requestQueue = MyApplicationClass.getInstance().getRequestQueue(); // Volley Request Queue
        searchLayout = (LinearLayout) findViewById(R.id.search);
        searchView = (SearchView) findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // onTouch expands the search box on the first press.
        searchView.setOnTouchListener(this);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        if (getIntent() != null)
        {
            if (getIntent().hasExtra("jsonObject"))
            {
                try
                {
                    headerObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                } catch (JSONException e)
                {
                    // A malformed header is reported and headerObject stays null, so levels load
                    // without the extra row.
                    sendJsonErrorToServer(logTag, getIntent().getStringExtra("jsonObject"), e.toString());
                    e.printStackTrace();
                }
            }

            if (getIntent().hasExtra("show_notice"))
            {
                noticeText = findViewById(R.id.notice_tv);
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(getIntent().getStringExtra("show_notice"));
            }
            title = getIntent().getStringExtra("title");

            clickable = getIntent().getBooleanExtra("clickable", true);
            apiUrl = getIntent().getStringExtra("api");
            position = getIntent().getIntExtra("position", -1);
            requestParams = (HashMap<String, String>) getIntent().getSerializableExtra("params");
            // Without the "ismulti" extra, multiSelect stays false but the done button stays
            // visible; only an explicit false hides the button.
            if (getIntent().hasExtra("ismulti"))
            {
                multiSelect = getIntent().getBooleanExtra("ismulti", false);
                if (multiSelect)
                {
                    if (getIntent().getStringExtra("names") != null && getIntent().getStringExtra("ids") != null)
                    {
                        // Names and ids are split on commas separately, and the done button joins
                        // them back the same way.
                        selectedNames = new ArrayList<>(Arrays.asList(getIntent().getStringExtra("names").split(",")));
                        selectedIds = new ArrayList<>(Arrays.asList(getIntent().getStringExtra("ids").split(",")));
                    } else
                    {
                        selectedNames = new ArrayList<>();
                        selectedIds = new ArrayList<>();
                    }
                } else
                {
                    doneButton.setVisibility(View.GONE);
                }
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // dataArray is still null at this point; rows arrive later through updateList, either
            // from the extra below or from parseResponse.
            listAdapter = new MultiLevelRecyclerviewAdapter(dataArray, statusKey, nameKey,multiSelect);
            listAdapter.setOnItemClicked(this);
            recyclerView.setAdapter(listAdapter);
            // Rows passed by the caller are shown directly, with no request; a missing extra, or
            // one that is present but null, fetches the root level with value "0".
            if (getIntent().hasExtra("json_array"))
            {
                if (getIntent().getStringExtra("json_array") != null)
                {
                    try
                    {
                        dataArray = new JSONArray(getIntent().getStringExtra("json_array"));
                        listAdapter.updateList(dataArray);
                    } catch (JSONException e)
                    {
                        // Rows that cannot be parsed are reported, the list stays empty and no
                        // request is made.
                        sendJsonErrorToServer(logTag, getIntent().getStringExtra("json_array"), e.toString());
                        e.printStackTrace();
                    }
                } else
                {
                    getListFast("0", null);
                }
            } else
            {
                getListFast("0", null);
            }

            titleText = (TextView) findViewById(R.id.title_name);
            titleText.setText(title);
        }

        // Queries are debounced by 400 ms and delivered on the main thread before they touch the
        // adapter.
        searchDisposable = RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>()
                {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception
                    {
                        if (dataArray != null)
                        {
                            // An empty query shows dataArray directly. The loop below then matches
                            // every row anyway, because every string contains the empty string,
                            // and sets the same rows again.
                            if (charSequence.length() == 0)
                            {
                                listAdapter.updateList(dataArray);
                            }
                            JSONArray tempArray = new JSONArray();
                            for (int i = 0; i < dataArray.length(); i++)
                            {
                                JSONObject object = dataArray.getJSONObject(i);
                                // Case-insensitive substring match on nameKey; for example, "pip"
                                // matches a row named "Main Pipe".
                                if (object.getString(nameKey).toLowerCase().contains(charSequence.toString().toLowerCase()))
                                {
                                    tempArray.put(object);
                                }
                            }
                            listAdapter.updateList(tempArray);
                        }
                    }
                });
    }


    @Override
    protected void onDestroy()
    {
        // Disposing keeps pending debounced queries from reaching the adapter after the activity
        // is destroyed.
        if (searchDisposable != null)
            searchDisposable.dispose();
        super.onDestroy();
    }


    // Volley Request For Getting Tasks
    private void getListFast(final String value, final GetTaskListener getTaskListener)
    {
        // Requests one level: "0" is the root, and any other value is the parent row's
        // sendValueKey. The listener, when given, hears the outcome from parseResponse or from a
        // body that is not JSON; network errors never reach it.
        showProgress();
        requestParams.put(sendKey, value);
        ConcordNetworkRequests networkRequests = new ConcordNetworkRequests(Request.Method.POST, apiUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                hideProgress();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // A body that is not JSON is reported to the user, and the list keeps its
                    // previous rows.
                    parseResponse(jsonObject, getTaskListener);
                } catch (JSONException e)
                {
                    if (getTaskListener != null)
                        getTaskListener.onFailed();
                    Toast.makeText(CommonGroupedListActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The retry repeats the request for the same value but passes no listener, so on a
                // retried drill-down navigationStack is left unchanged.
                showVolleyErrorSnackBar(error, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getListFast(value, null);
                    }
                });
                sendErrorReportToServer("common", error.toString());
                hideProgress();
            }
        });
        networkRequests.setmParams(requestParams);
        // Tagged so that onStop can cancel it; Volley then delivers no response for it.
        networkRequests.setTag(logTag);
        MyApplicationClass.getInstance().getRequestQueue().add(networkRequests);
    }

    // Volley Stop Request cancel all requests
    @Override
    protected void onStop()
    {
        super.onStop();
        // Cancels every request tagged with logTag, so a level that is still loading when the
        // screen stops never updates the list or navigationStack.
        if (MyApplicationClass.getInstance().getRequestQueue() != null)
        {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);

        }
    }


    /**
     * Handles the server envelope: res_code "1" loads rows, "0" shows res_msg, and "3" signals an
     * expired session and opens EnterCpin; any other code is ignored. A missing res_code or
     * res_msg lands in the catch, which reports the error and shows a toast without calling the
     * listener.
     */
    private void parseResponse(JSONObject jsonObject, GetTaskListener getTaskListener)
    {
        try
        {
            hideProgress();
            String status = jsonObject.getString("res_code");
            String message = jsonObject.getString("res_msg");
            if (status.equals("1"))
            {  // Resource Found
                if (jsonObject.has("data") && !jsonObject.isNull("data"))
                {
                    // When both keys exist, "records" overrides "data". When neither exists,
                    // dataArray is emptied and the level is treated as having no rows.
                    dataArray = jsonObject.getJSONArray("data");
                } else
                {
                    dataArray = new JSONArray();
                }
                if (jsonObject.has("records"))
                {
                    dataArray = jsonObject.getJSONArray("records");
                }
                if (dataArray != null && dataArray.length() != 0)
                {
                    // headerObject takes index 0 and the displaced first row is appended, so rows
                    // [A, B, C] become [H, B, C, A]. The array is changed in place, so dataArray
                    // holds the header too.
                    if (headerObject != null)
                    {
                        JSONObject object = dataArray.getJSONObject(0);
                        dataArray.put(0, headerObject);
                        dataArray.put(object);
                    }
                    listAdapter.updateList(dataArray);
                    if (getTaskListener != null)
                        getTaskListener.onSuccess();

                } else
                {
                    // For an empty level the adapter is not updated, so the previous rows stay
                    // visible while dataArray is now empty; onFailed keeps a drill-down from
                    // pushing a breadcrumb.
                    if (getTaskListener != null)
                        getTaskListener.onFailed();
                    Toast.makeText(this, "No Tasks Available", Toast.LENGTH_SHORT).show();
                }

            } else if (status.equals("0"))
            {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            } else if (status.equals("3"))
            {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                // The broadcast goes out before EnterCpin starts, and this activity is not
                // finished.
                sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                startActivity(new Intent(this, EnterCpin.class));
            }
        } catch (JSONException e)
        {
            sendJsonErrorToServer(logTag, jsonObject.toString(), e.toString());
            hideProgress();
            Toast.makeText(CommonGroupedListActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Checks visibility first, so repeated calls change nothing.
     */
    void showProgress()
    {
        if (progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgress()
    {
        if (progressBar.getVisibility() != View.GONE)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Expands the search box on ACTION_DOWN and returns true for every event, so each touch that
     * reaches this listener counts as handled here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.searchbox)
        {
            searchView.onActionViewExpanded();
        }
        return true;
    }

    /**
     * Rows whose statusKey equals "N" in any case are branches, and their children are fetched
     * with the row's sendValueKey. Any other row is returned as JSON text in the "json" extra and
     * the screen closes, in multi-select mode too. A row without statusKey or sendValueKey only
     * logs the JSONException.
     */
    @Override
    public void onClick(final JSONObject item)
    {
        try
        {
            if (item.getString(statusKey).equalsIgnoreCase("N"))
            {
                getListFast(item.getString(sendValueKey), new GetTaskListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Pushed only after the children have loaded and turned out non-empty, so
                        // a failed or empty level leaves the breadcrumb as it was.
                        navigationStack.add(item);
                        tagAdapter.updateList(navigationStack);
                        tagAdapter.notifyDataSetChanged();
                        tagRecyclerView.scrollToPosition(navigationStack.size() - 1);
                    }

                    @Override
                    public void onFailed()
                    {

                    }
                });
            } else
            {
                Intent intent = new Intent();
                intent.putExtra("json", String.valueOf(item));
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetailsClicked(JSONObject object)
    {
        showTaskDetails(object);
    }

    /**
     * Walks up one level while navigationStack has entries, and leaves the screen only from the
     * root; the back icon goes through here too. With stack [A, B] it reloads A's children and
     * leaves [A]; with [A] it reloads "0" and leaves an empty stack.
     */
    @Override
    public void onBackPressed()
    {
        if (navigationStack != null && navigationStack.size() > 0)
        {
            String value = "0";
            if (navigationStack.size() != 1)
            {
                try
                {
                    // If the parent row lacks sendValueKey, value stays "0" and the root is
                    // fetched while the stack still has entries.
                    value = navigationStack.get(navigationStack.size() - 2).getString(sendValueKey);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // Unlike drilling down, the pop happens before the reload answers, so the breadcrumb
            // changes even if that request fails.
            navigationStack.remove(navigationStack.size() - 1);

            getListFast(value, null);
            tagAdapter.updateList(navigationStack);
            tagRecyclerView.scrollToPosition(navigationStack.size() - 1);

        } else
        {
            super.onBackPressed();
        }

    }

    @Override
    public void onTagClicked(JSONObject object, int position)
    {

        // A position past the end of the stack is ignored.
        if (navigationStack != null && navigationStack.size() > position)
        {
            if (position == 0)
            {       //Home
                getListFast("0", null);
            } else if (position > 0)
            {       //Deeper level: reload the children of the previous tag
                try
                {
                    getListFast(navigationStack.get(position - 1).getString(sendValueKey), null);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // Drops tag p and every later tag before the reload answers. With [A, B, C], tapping B
            // (p = 1) fetches A's children and leaves [A]; tapping A (p = 0) fetches "0" and
            // clears the stack.
            navigationStack.subList(position, navigationStack.size()).clear();
            tagAdapter.updateList(navigationStack);
        }
    }

    /**
     * Builds the bottom sheet once and reuses it; each call only refills its fields from the row
     * and shows the sheet.
     */
    private void showTaskDetails(JSONObject object)
    {
        if (bottomSheetDialog == null)
        {
            bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(R.layout.task_detail_bottomsheet);
            ImageView showMoreTV = bottomSheetDialog.findViewById(R.id.imageView_delete);
            EditText editText = bottomSheetDialog.findViewById(R.id.remark);
            showMoreTV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    bottomSheetDialog.dismiss();
                }
            });

        }

        ConcordEdittext task_details = bottomSheetDialog.findViewById(R.id.task_details);
        ConcordEdittext start_date = bottomSheetDialog.findViewById(R.id.start_date);
        ConcordEdittext end_date = bottomSheetDialog.findViewById(R.id.end_date);
        ConcordEdittext duration_in = bottomSheetDialog.findViewById(R.id.duration_in);
        ConcordEdittext completed_in = bottomSheetDialog.findViewById(R.id.completed_in);

        // Dates arrive as yyyy-MM-dd HH:mm:ss and are shown as dd/MM/yyyy. A missing key or an
        // unparseable date stops the filling at that point, so later fields keep what the previous
        // row set, and the sheet still opens.
        try
        {
            task_details.setText(object.getString("sub_category"));
            start_date.setText(getUi_date_format("dd/MM/yyyy").format(getUi_date_format("yyyy-MM-dd HH:mm:ss").parse(object.getString("start_date"))));
            end_date.setText(getUi_date_format("dd/MM/yyyy").format(getUi_date_format("yyyy-MM-dd HH:mm:ss").parse(object.getString("finish_date"))));
            // A duration_days of "12" shows as "12 days", and a completed_percent of "40" shows as
            // "40 %".
            duration_in.setText(object.getString("duration_days") + " days");
            completed_in.setText(object.getString("completed_percent") + " %");

        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        bottomSheetDialog.show();

    }


    /**
     * Outcome of one getListFast call: onSuccess runs when res_code is "1" with at least one row,
     * and onFailed runs when the body is not JSON or the rows are empty. No callback runs on
     * network errors, on other res_code values, or on a malformed envelope.
     */
    interface GetTaskListener
    {
        void onSuccess();

        void onFailed();
    }
}
