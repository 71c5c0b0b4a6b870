/*
 * Shows the detail of one material request and lets the approver set each item to pending,
 * approved or rejected, then submit the decisions to the server. onCreate reads the request
 * summary from intent extras, fills the header views, and calls getJsonData, which posts to the
 * server and turns each returned row into a JSONObject in items that the recycler adapter
 * displays. Adapter callbacks write status, remark and changed quantity back into those same
 * objects, so items is the shared state for the whole screen. Approval goes acceptData, then
 * employee selection via onActivityResult, then showConfirmationDialog, then ConfirmAsyncTask,
 * which posts every row carrying a status.
 */
package com.melrarix.concorderp.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.LevelNamesListviewAdapter;
import com.melrarix.concorderp.adapters.MRConfirmListviewAdapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterMaterialRequestDetail;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;
import com.melrarix.concorderp.enums.ListHolder;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.LevelNameCallback;
import com.melrarix.concorderp.utility_classes.CustomLinearLayoutManagerForScrollFix;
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

/**
 * Acts as the adapter's EventListener, so every per-row change made in the list comes back here
 * and is stored on the matching entry of items.
 */
public class MyMaterialRequestDetail extends CommonBaseActivity implements View.OnTouchListener,
                                                                    RecyclerviewAdapterMaterialRequestDetail.EventListener {
  TextView siteNameView, empNameView, reqAmountView, dateView, approvedAmountView,
           paidAmountView, toolbarTextView, paymodeView, priorityView,
           pendingTextView, approvedTextView, rejectedTextView, onHoldTextView,
           pendingCountView, approvedCountView, rejectedCountView;
  RecyclerView recyclerView;
  RecyclerviewAdapterMaterialRequestDetail indentDetailActivityAdapter;
  LinearLayout buttonsLayout;
  String logTag = getClass().getSimpleName();
  MaterialRippleLayout acceptButton, rejectButton;
  View demoView;
  View documentsView;
  ProgressBar progressBar;
  /**
   * Request summary values arrive as intent extras in onCreate; mainUrl, userId, lastSiteId and
   * token come from shared preferences and feed every server call.
   */
  String lastSiteId, mainUrl, userId, token, siteName, empName, reqAmount, date, approvedAmount,
         paidAmount, priority, paymode, requestNo, patRequestId, sanctionStatus, userAllow, detailId;
  public static String action = "ACTION_INDENT_DETAILS", finalDate;
  BottomSheetListView listView;
  MRConfirmListviewAdapter confirmAdapter;
  LevelNamesListviewAdapter levelNamesAdapter6;
  /**
   * Row objects shared with the recycler adapter, the confirm list adapter and ConfirmAsyncTask;
   * the adapter callbacks mutate these objects in place rather than copies.
   */
  ArrayList<JSONObject> items;
  private TextView title, levelNamesTitle;

  /**
   * Recreated empty at the start of each getJsonData call.
   */
  public static JSONArray jsonArray;
  private BottomSheetDialog bottomSheetDialog, levelNamesDialog;
  private TextView done;
  private TagView emp_tag_view;

  /**
   * Comma-separated ids and names from the employee picker; acceptData resets both to "0", and "0"
   * in employee_names means no tags are drawn.
   */
  private String employee_ids, employee_names;
  private TextView cancel;

  /**
   * Request code that ties the employee picker result in onActivityResult back to acceptData.
   */
  private final int SELECT_EMPLOYEE = 600;
  /**
   * Finishes this activity when an ACTION_SESSION_EXPIRED broadcast arrives, including the one
   * this screen sends itself on res_code "3".
   */
  BroadcastReceiver mReceiver;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_material_request_detail);


    // The receiver is registered only inside this block; onDestroy checks mReceiver for null so
    // the two stay paired.
    if (getIntent() != null) {
      siteName = getIntent().getStringExtra("sitename");
      empName = getIntent().getStringExtra("empname");
      reqAmount = getIntent().getStringExtra("reqamt");
      date = getIntent().getStringExtra("date");
      approvedAmount = getIntent().getStringExtra("apprAmount");
      paidAmount = getIntent().getStringExtra("paidamt");
      paymode = getIntent().getStringExtra("paymode");
      priority = getIntent().getStringExtra("priority");
      requestNo = getIntent().getStringExtra("reqno");
      patRequestId = getIntent().getStringExtra("patReqId");
      sanctionStatus = getIntent().getStringExtra("sanction_status");
      userAllow = getIntent().getStringExtra("user_allow");
      detailId = getIntent().getStringExtra("detailid");
      finalDate = getIntent().getStringExtra("finaldate");

      IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
      mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          finish();
        }
      };
      registerReceiver(mReceiver, filter);
    }

    buttonsLayout = findViewById(R.id.buttons);
    documentsView = findViewById(R.id.documents);
    siteNameView = findViewById(R.id.siteName);
    empNameView = findViewById(R.id.empName);
    reqAmountView = findViewById(R.id.reqAmount);
    dateView = findViewById(R.id.date);
    approvedAmountView = findViewById(R.id.approvedamount);
    paidAmountView = findViewById(R.id.paidamount);
    paymodeView = findViewById(R.id.paymode);
    priorityView = findViewById(R.id.priority);
    pendingTextView = findViewById(R.id.pendingtext);
    approvedTextView = findViewById(R.id.approvedtext);
    rejectedTextView = findViewById(R.id.rejectedtext);
    toolbarTextView = findViewById(R.id.toolbarText);

    findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    recyclerView = findViewById(R.id.recyclerview_indent);
    onHoldTextView = findViewById(R.id.onholdtext);
    pendingCountView = findViewById(R.id.pending);
    approvedCountView = findViewById(R.id.approved);
    rejectedCountView = findViewById(R.id.rejected);
    progressBar = findViewById(R.id.progressBar);
    acceptButton = findViewById(R.id.acceptButton);
    rejectButton = findViewById(R.id.rejectButton);

    // Accept starts the approval flow; reject does not send a rejection and only leaves the screen
    // like back does.
    acceptButton.setOnClickListener(new View.OnClickListener() {
      @RequiresApi(api = Build.VERSION_CODES.KITKAT)
      @Override
      public void onClick(View view) {
        acceptData();
      }
    });

    rejectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    // Html.fromHtml renders the label in grey and the value in dark grey within one TextView.
    empNameView.setText(Html.fromHtml("<font color=#888888>" + getString(R.string.request_by) + ": </font> <font color=#444444>" + empName + "</font>"));

    demoView = LayoutInflater.from(this).inflate(R.layout.listviewdemo, null, false);

    // A siteName of the literal text "null" is shown as an empty value instead of the word.
    if (siteName.equals("null")) {
      siteNameView.setText(Html.fromHtml("<font color=#888888>" + getString(R.string.request_type) + ": </font> <font color=#444444>" + "" + "</font>"));

    } else {
      siteNameView.setText(Html.fromHtml("<font color=#888888>" + getString(R.string.request_type) + ": </font> <font color=#444444>" + siteName + "</font>"));
    }

    mainUrl = getSharedPreferences().getString("main_url", "");
    userId = getSharedPreferences().getString("user_id", "");

    lastSiteId = getSharedPreferences().getString("lastsiteid", "");
    token = getSharedPreferences().getString("token", "");

    // items is still unassigned at this point; getJsonData creates the list and setRecyclerView
    // pushes it into the adapter once data arrives.
    indentDetailActivityAdapter = new RecyclerviewAdapterMaterialRequestDetail(this, items, mainUrl, this);
    LinearLayoutManager llm = new CustomLinearLayoutManagerForScrollFix(this, recyclerView);
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(llm);
    recyclerView.setFocusable(false);
    recyclerView.setAdapter(indentDetailActivityAdapter);
    toolbarTextView.setText(requestNo);

    // Since | binds tighter than && in Java, this reads as (pending or hold) and (userAllow is not
    // "0" or user type contains "admin"); for example status "On Hold" with userAllow "0" shows
    // the buttons only for an admin user type.
    if (sanctionStatus.toLowerCase().contains("pending") | sanctionStatus.toLowerCase().contains("hold")
            && !userAllow.equalsIgnoreCase("0") |
            getSharedPreferences().getString("user_type", "").toLowerCase().contains("admin")) {
      buttonsLayout.setVisibility(View.VISIBLE);
    }

    // Loads the item rows every time the activity is created.
    getJsonData();

  }

    /**
     * Being sticky, the last posted ShowLevelNamesEvent is also delivered when onStart registers,
     * so the level list can reopen after the activity returns to the foreground.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLevelNamesEvent showLevelNamesEvent) {

        final String level = showLevelNamesEvent.getLevel();
        // Levels "1" to "3" map to the lev1 to lev3 lookup keys; any other level string is ignored
        // and no dialog opens.
        switch (level) {
            case "1": {
                getLevelName("lev1", showLevelNamesEvent.getSite_id(), "Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> lev1Items) {
                        showBottomList(lev1Items, level);
                    }
                });
                break;
            }
            case "2": {
                getLevelName("lev2", showLevelNamesEvent.getSite_id(), "Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> lev1Items) {
                        showBottomList(lev1Items, level);
                    }
                });
                break;
            }
            case "3": {
                getLevelName("lev3", showLevelNamesEvent.getSite_id(), "Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> lev1Items) {
                        showBottomList(lev1Items, level);
                    }
                });
                break;
            }
        }
    }

    /**
     * EventBus registration is paired with unregister in onStop, and the isRegistered check
     * prevents a duplicate-registration error if onStart runs again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Does nothing when items is null or empty, so the confirm sheet only appears once rows have
     * loaded.
     */
    private void showConfirmationDialog() {
        if (items != null && items.size() > 0) {
            // The sheet and its views are built once and reused; later calls only refresh the tags
            // and the adapter list.
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(MyMaterialRequestDetail.this);
                bottomSheetDialog.setContentView(R.layout.mr_confirm_bottomlist_layout);
                title = bottomSheetDialog.findViewById(R.id.title);
                done = bottomSheetDialog.findViewById(R.id.done);
                emp_tag_view = bottomSheetDialog.findViewById(R.id.emp_tag_view);
                cancel = bottomSheetDialog.findViewById(R.id.cancel);

                title.setText(getString(R.string.confirm));
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);

                confirmAdapter = new MRConfirmListviewAdapter(MyMaterialRequestDetail.this, items);
                listView.setAdapter(confirmAdapter);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.cancel();
                    }
                });

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the selected employee ids, or "0" if the picker returned none, as
                        // the single argument that sendApproval reads as emp[0].
                        new ConfirmAsyncTask().execute(new String[]{employee_ids});
                    }
                });

                // Names like "A,B" yield two grey, non-deletable tags; the view is cleared first
                // so repeated opens do not duplicate tags.
                if (employee_names != null && emp_tag_view != null && !employee_names.equalsIgnoreCase("0")) {
                    emp_tag_view.removeAll();
                    for (int i = 0; i < employee_names.split(",").length; i++) {
                        Tag tag = new Tag(employee_names.split(",")[i]);
                        tag.layoutColor = getResources().getColor(R.color.colorGrey);
                        tag.tagTextSize = 10.0f;
                        tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                        tag.isDeletable = false;
                        emp_tag_view.addTag(tag);
                    }
                }
            } else {
                // Same tag rebuild as the first-open branch, needed because the employee selection
                // may have changed since the sheet was created.
                if (employee_names != null && emp_tag_view != null && !employee_names.equalsIgnoreCase("0")) {
                    emp_tag_view.removeAll();
                    for (int i = 0; i < employee_names.split(",").length; i++) {
                        Tag tag = new Tag(employee_names.split(",")[i]);
                        tag.layoutColor = getResources().getColor(R.color.colorGrey);
                        tag.tagTextSize = 10.0f;
                        tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                        tag.isDeletable = false;
                        emp_tag_view.addTag(tag);
                    }
                }


                // Refreshes the confirm list with the current items, whose statuses may have
                // changed since the last open.
                confirmAdapter.updateList(items);
            }
            bottomSheetDialog.show();
        }
    }

    /**
     * Shows the approvers configured for one level in a bottom sheet, or a snackbar telling the
     * user to set them in the admin module when the list is null or empty.
     */
    private void showBottomList(final ArrayList<JSONObject> list, String level) {

        if (list != null && list.size() > 0) {
            // listView is shared with the confirm sheet, so it points at whichever sheet was built
            // last.
            if (levelNamesDialog == null) {
                levelNamesDialog = new BottomSheetDialog(MyMaterialRequestDetail.this);
                levelNamesDialog.setContentView(R.layout.bottom_sheet_view);
                levelNamesTitle = levelNamesDialog.findViewById(R.id.title);
                listView = levelNamesDialog.findViewById(R.id.listViewBtmSheet);
                levelNamesAdapter6 = new LevelNamesListviewAdapter(MyMaterialRequestDetail.this, list);
                listView.setAdapter(levelNamesAdapter6);
                // The click listener reads the list captured on first creation; the updateList
                // call below passes a new list to the adapter but this listener keeps using the
                // first one.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        try {
                            // Only a non-blank contact value opens the dialer with a tel: URI; a
                            // missing or blank contact shows an invalid-number snackbar.
                            if (list.get(i) != null && list.get(i).has("contact")
                                    && !TextUtils.isEmpty(list.get(i).getString("contact").trim())) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                try {
                                    intent.setData(Uri.parse("tel:" + list.get(i).getString("contact")));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(logTag, list.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            } else {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.invalid_mobile_number), Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(logTag, list.toString(), e.toString());
                            e.printStackTrace();
                        }
                    }
                });
                // The title doubles as a close control for the sheet.
                levelNamesTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        levelNamesDialog.cancel();
                    }
                });
            } else {
                levelNamesAdapter6.updateList(list);
            }
            // The level number is appended after the localized prefix, giving for example the
            // prefix followed by "2".
            levelNamesTitle.setText(getString(R.string.approval_authorities_at_level) + level);
            levelNamesDialog.show();

        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set) + level + getString(R.string.go_tp_admin_module_and_set) + level, Snackbar.LENGTH_SHORT).show();
        }
    }

  /**
   * Fetches the item rows for this request and rebuilds items; it is also the retry action offered
   * after a network error.
   */
  public void getJsonData() {

    jsonArray = new JSONArray();
    items = new ArrayList<>();

    // Posts to the my_mat_req_pend_det action; the request parameters are supplied by getParams
    // below.
    String url = mainUrl + "/app/api.php?s=my_mat_req_pend_det";

      showProgressDialog("");
    StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
          try {
              cancelProgressDialog();
              JSONObject obj = new JSONObject(response);
              String res_code = obj.getString("res_code");
              String res_msg = obj.getString("res_msg");
              // res_code "1" carries data, "0" shows the server message, and "3" means the session
              // expired; any other code leaves the screen unchanged after the progress dialog
              // closes.
              if (res_code.equals("1")) {
                  JSONArray dataArray = obj.getJSONArray("data");
                  if (dataArray.length() > 0) {
                      // Only the first row's filename decides whether the documents view is shown,
                      // and tapping it downloads that file.
                      if (!TextUtils.isEmpty(dataArray.getJSONObject(0).getString("filename").trim())) {
                          documentsView.setVisibility(View.VISIBLE);
                          documentsView.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {
                                  try {
                                      download_file(dataArray.getJSONObject(0).getString("filename"));
                                  } catch (JSONException e) {
                                      e.printStackTrace();
                                  }
                              }
                          });
                      } else
                          documentsView.setVisibility(View.GONE);
                  }
                  for (int i = 0; i < dataArray.length(); i++) {
                      JSONObject jsonObject = dataArray.getJSONObject(i);

                      // Adds an HTML string combining company and site stock, only when both keys
                      // are present.
                      if (jsonObject.has("company_stock") && jsonObject.has("stock_site")) {
                          jsonObject.put("company_site_string", "<font color=#EC0047>" + getString(R.string.company_stock) + ": </font> <font color=#767676>" + jsonObject.getString("company_stock")+
                                  ",</font><font color=#4cae50>"+getString(R.string.site_stock)+": </font> <font color=#767676>" + jsonObject.getString("stock_site")+"</font>");
                      }

                      // qtytext is an HTML label for the requested quantity that the adapter can
                      // render.
                      jsonObject.put("qtytext", "<font color=#888888>" + getString(R.string.request_qty) + ": </font> <font color=#000000>" + jsonObject.getString("mat_req_qty"));
                      // Seeds approve_qty with the requested quantity, so an untouched row
                      // proposes approving the full amount.
                      jsonObject.put("approve_qty", jsonObject.getString("mat_req_qty"));
                      items.add(jsonObject);


                  }

                  // Hands the filled list to ListHolder and the adapter only after every row has
                  // been processed.
                  setRecyclerView();
              } else if (res_code.equals("0")) {
                  Toast.makeText(MyMaterialRequestDetail.this, res_msg, Toast.LENGTH_SHORT).show();
              } else if (res_code.equals("3")) {
                  Toast.makeText(MyMaterialRequestDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                  Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                  sendBroadcast(broadcastIntent);
                  Intent sendmail_i = new Intent(MyMaterialRequestDetail.this, EnterCpin.class);
                  startActivity(sendmail_i);
              }

          } catch (JSONException e) {
              Crashlytics.logException(e);
              GeneralUtility.log(e.toString());
              Toast.makeText(MyMaterialRequestDetail.this, e.toString()+" "+response, Toast.LENGTH_SHORT).show();
              e.printStackTrace();
          }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
          // The snackbar's action reruns getJsonData, which clears items again before refetching.
          showVolleyErrorSnackBar(error, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  getJsonData();
              }
          });
          sendErrorReportToServer(logTag, error.toString());
          cancelProgressDialog();
      }
    }) {
      // The token is read fresh from preferences rather than the field, and a null userId is sent
      // as an empty string.
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("token", getSharedPreferences().getString("token", ""));
        params.put("user_id", (userId == null ? "" : userId));
        params.put("sanction_status", sanctionStatus);
        params.put("site_id", lastSiteId);
        params.put("mat_req_id", detailId);
        return GeneralUtility.filterParams(params);
      }

    };
    // The tag lets onStop cancel this request through cancelAll(logTag).
    stringRequest.setTag(logTag);
    // Timeout of 30000 ms, one retry, and a backoff multiplier of 1.0, so the retry also waits
    // 30000 ms.
    stringRequest.setRetryPolicy(new
            DefaultRetryPolicy(30000, 1, 1.0f));
    MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

  }

  @Override
  protected void onStop() {
      super.onStop();
      // Stops event delivery while the activity is not visible; onStart registers again.
      EventBus.getDefault().unregister(this);
      // Cancels every request tagged with logTag, including an approval submission still waiting
      // for its reply.
      if (MyApplicationClass.getInstance().getRequestQueue() != null)
        MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
  }

  /**
   * Unregisters the session-expiry receiver only if onCreate registered it.
   */
  @Override
  protected void onDestroy() {
      super.onDestroy();
      if (mReceiver != null) {
        unregisterReceiver(mReceiver);
      }
  }

  /**
   * Publishes the list through ListHolder and refreshes the adapter with the same list instance.
   */
  private void setRecyclerView() {

      ListHolder.setData(this.items);
      indentDetailActivityAdapter.updateList(this.items);

  }

  /**
   * Requires at least one row to be approved or rejected before opening the multi-select employee
   * picker; the picker's result comes back in onActivityResult.
   */
  public void acceptData() {
     if (checkAtLeastOneItemChanged()) {
         // Resets both values to "0" so a cancelled picker leaves no stale selection from an
         // earlier attempt.
         employee_ids = "0";
         employee_names = "0";

         HashMap<String, String> params = new HashMap<>();
         params.put("user_id", userId == null ? "" : userId);
         token = getSharedPreferences().getString("token", "");
         params.put("token", token);
         // The picker receives the API to call, its POST parameters, and which JSON keys hold the
         // id and display name of each employee.
         Intent intent = new Intent(MyMaterialRequestDetail.this, CommonSelectedList.class);
         intent.putExtra("api", mainUrl + "/app/api.php?s=spt_get_advice_by");
         intent.putExtra("params", params);
         intent.putExtra("id_key", "employee_id");
         intent.putExtra("ismulti", true);
         intent.putExtra("id_name", "employee_name");
         intent.putExtra("title", "Select Employee");
         startActivityForResult(intent, SELECT_EMPLOYEE);

     } else {
         Toast.makeText(this, "Change Atleast One Item Status", Toast.LENGTH_SHORT).show();
     }
  }

    /**
     * Only a successful result for SELECT_EMPLOYEE with data opens the confirm sheet; a cancelled
     * picker leaves employee_ids as "0" and shows nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_EMPLOYEE && data != null) {
                employee_ids = data.getStringExtra("employee_id");
                employee_names = data.getStringExtra("employee_name");
                showConfirmationDialog();
            }
        }
    }

  /**
   * Returns true on the first row whose status is "1" or "2"; rows without a status or with "0" do
   * not count, so a list that is all pending returns false.
   */
  private boolean checkAtLeastOneItemChanged() {
     if (items == null) {
         return false;
     }
     for (int i = 0; i< items.size(); i++) {
         JSONObject jsonObject = items.get(i);
         if (jsonObject.has("status")) {
             try {
                 // Status strings are compared ignoring case; a status that cannot be read as a
                 // string is logged and that row is skipped.
                 if (jsonObject.getString("status").equalsIgnoreCase("1") |
                         jsonObject.getString("status").equalsIgnoreCase("2")) {
                     return true;
                 }
             } catch (JSONException e) {
                 e.printStackTrace();
             }
         }
     }
     return false;
  }

  /**
   * Returning true marks every touch delivered to this listener as consumed.
   */
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    return true;
  }

    /**
     * Stores the chosen status on the row and toggles its remark box and quantity counter; the
     * visible row's views are changed directly rather than through a rebind.
     */
    @Override
    public void onApprovalStatusChanged(int position, int statusId) {
        // If the row is scrolled off screen, its view holder is null and the change is dropped, so
        // no status is recorded for it.
        if (recyclerView.findViewHolderForAdapterPosition(position) == null)
            return;

        if (items != null && items.size() >= position) {
            JSONObject jsonObject = items.get(position);
            View view;
            switch (statusId) {
                // Pending clears and hides the remark and disables the quantity counter, so a
                // pending row carries neither remark nor edited quantity.
                case R.id.pending:
                    try {
                        jsonObject.put("status", "0");
                        view = recyclerView.findViewHolderForAdapterPosition(position).itemView;
                        ConcordEdittext remark_in = view.findViewById(R.id.remark_in);
                        TextInputLayout remark_out = view.findViewById(R.id.remark_out);
                        jsonObject.put("remark", "");
                        if (remark_out != null && remark_out.getVisibility() == View.VISIBLE) {
                            remark_out.setVisibility(View.GONE);
                        }

                        // The counter gets focus before being disabled, which takes focus away
                        // from the remark field that is being hidden.
                        CounterViewWithoutSpinner approveQty = view.findViewById(R.id.approve_quantity);
                        approveQty.requestFocus();
                        approveQty.setEnabled(false);
                    } catch (JSONException e) {
                        GeneralUtility.log(e.toString());
                        e.printStackTrace();
                    }
                    break;

                // Approve clears any old remark, enables the quantity counter and shows the remark
                // box for a fresh entry.
                case R.id.approve:
                    try {
                        jsonObject.put("status", "1");
                        view = recyclerView.findViewHolderForAdapterPosition(position).itemView;
                        ConcordEdittext remark_in = view.findViewById(R.id.remark_in);
                        TextInputLayout remark_out = view.findViewById(R.id.remark_out);
                        jsonObject.put("remark", "");
                        remark_in.setText("");
                        CounterViewWithoutSpinner approveQty = view.findViewById(R.id.approve_quantity);
                        approveQty.setEnabled(true);
                        if (remark_out != null && remark_out.getVisibility() == View.GONE) {
                            remark_out.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Reject follows the same view steps as approve, so a rejected row can still have
                // its remark and quantity edited.
                case R.id.reject:
                    try {
                        //Reject sets status 2, pending sets 0
                        jsonObject.put("status", "2");
                        view = recyclerView.findViewHolderForAdapterPosition(position).itemView;
                        ConcordEdittext remark_in = view.findViewById(R.id.remark_in);
                        TextInputLayout remark_out = view.findViewById(R.id.remark_out);
                        jsonObject.put("remark", "");
                        remark_in.setText("");
                        CounterViewWithoutSpinner approveQty = view.findViewById(R.id.approve_quantity);
                        approveQty.setEnabled(true);
                        if (remark_out != null && remark_out.getVisibility() == View.GONE) {
                            remark_out.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    /**
     * Saves the remark typed into a row onto that row's JSONObject, which ConfirmAsyncTask later
     * sends.
     */
    @Override
    public void onEnteredRemark(int position, String enteredRemark) {
        if (items != null && items.size() >= position) {
            JSONObject jsonObject = items.get(position);
            try {
                jsonObject.put("remark", enteredRemark);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the edited quantity under sanction_qty_changed; ConfirmAsyncTask copies it into
     * sanction_qty before sending.
     */
    @Override
    public void onSanctionQtyChanged(int position, String newQty) {
        if (items != null && items.size() >= position) {
            JSONObject jsonObject = items.get(position);
            try {
                jsonObject.put("sanction_qty_changed", newQty);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the row's own attachment, unlike the documents view, which always uses the first
     * row's file.
     */
    @Override
    public void onAttachmentClicked(int position) {

        if (items != null && items.size() >= position) {
            JSONObject jsonObject = items.get(position);
            try {
                // A blank filename means the row has no attachment. The file is saved under the
                // part before the first dot, so "plan.pdf" gives "plan" and "plan" stays "plan".
                if (jsonObject.has("filename") && !TextUtils.isEmpty(jsonObject.getString("filename").trim())) {
                    download_file(jsonObject.getString("filename").split("\\.")[0],
                            mainUrl + "/upload_vchrdoc/" + jsonObject.getString("filename"));

                } else {
                    Toast.makeText(this, R.string.no_attachments, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a system download of the named file from the upload_vchrdoc folder on the server,
     * with a notification shown while running and after completion.
     */
    public void download_file(String fileName) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(mainUrl + "/upload_vchrdoc/" + fileName);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The title shown in the download notification is the last URL segment, which is the file
        // name.
        request.setTitle(uri.getLastPathSegment());


        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    /**
     * Collects the rows to submit on the main thread, then posts them with the chosen employee
     * ids.
     */
    class ConfirmAsyncTask extends AsyncTask {
       JSONArray records;
      @Override
      protected void onPreExecute() {
          super.onPreExecute();
          showProgressDialog("Please wait...Processing");
          records = new JSONArray();

          // Only rows that carry a status key, set by onApprovalStatusChanged for any choice
          // including pending, are included in the submission.
          if (items != null) {
              for (JSONObject jsonObject : items) {
                  if (jsonObject.has("status")) {
                      try {
                          // If the quantity was never edited, getString throws, the exception is
                          // caught, and the row is still sent without overwriting sanction_qty.
                          jsonObject.put("sanction_qty", jsonObject.getString("sanction_qty_changed"));
                      } catch (JSONException e) {
                          e.printStackTrace();
                      }
                      records.put(jsonObject);
                  }
              }
          }

      }

      /**
       * The varargs array from execute is cast to String[] and forwarded; the first element is the
       * employee ids.
       */
      @Override
      protected Object doInBackground(Object[] objects) {
          return sendApproval((String[])objects);
      }

      /**
       * Only queues the request on the shared Volley queue and returns null at once; the reply
       * arrives later on Volley's response listener.
       */
      protected Void sendApproval(final String ... emp) {

          // The body sent as detail_records has the shape {"record": [row, ...]}.
          JSONObject mainObject = new JSONObject();
          try {
              mainObject.put("record", records);
          } catch (JSONException e) {
              sendJsonErrorToServer(logTag, mainObject.toString(), e.toString());
              e.printStackTrace();
          }
          String url = mainUrl + "/app/api.php?s=mat_req_pend_2_approve";

          StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                  new Response.Listener<String>() {
                      @Override
                      public void onResponse(String response) {
                          try {
                              cancelProgressDialog();
                              JSONObject jsonObject = new JSONObject(response);
                              String res_msg = jsonObject.getString("res_msg");
                              String res_code = jsonObject.getString("res_code");
                              // On success the user is taken to NewDashboardActivity; this screen
                              // is not finished here.
                              if (res_code.equals("1")) {
                                  Toast.makeText(MyMaterialRequestDetail.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                                  Intent intent = new Intent(MyMaterialRequestDetail.this, NewDashboardActivity.class);
                                  startActivity(intent);
                              } else if (res_code.equals("0")) {
                                  Toast.makeText(MyMaterialRequestDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                              } else if (res_code.equals("3")) {
                                  Toast.makeText(MyMaterialRequestDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                                  Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                                  sendBroadcast(broadcastIntent);
                                  Intent sendmail_i = new Intent(MyMaterialRequestDetail.this, EnterCpin.class);
                                  startActivity(sendmail_i);
                              }


                          } catch (JSONException e) {
                              cancelProgressDialog();
                              Crashlytics.logException(e);
                              GeneralUtility.log(e.toString());
                              e.printStackTrace();
                          }
                      }
                  },
                  new Response.ErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError error) {
                          cancelProgressDialog();
                          sendErrorReportToServer(logTag, error.toString());
                      }
                  }) {
              // Uses the token captured in acceptData, and emp[0] is the id string passed to
              // execute, "0" when no employee was chosen.
              @Override
              protected Map<String, String> getParams() throws AuthFailureError {

                  Map<String, String> params = new HashMap<>();

                  params.put("token", token);
                  params.put("user_id", userId == null ? "" : userId);
                  params.put("employee_ids", emp[0]);
                  params.put("detail_records", mainObject.toString());
                  return GeneralUtility.filterParams(params);
              }

          };
          // Shares logTag with the detail fetch, so onStop cancels this submission too if the
          // screen stops before the reply.
          stringRequest.setTag(logTag);
          stringRequest.setRetryPolicy(new
                  DefaultRetryPolicy(30000, 1, 1.0f));
          MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

          // The return value is unused because the outcome is handled only in the Volley listeners
          // above.
          return null;
      }
    }
}
