/*
 * Shows an item ledger fetched from the server as a list grouped by item name, with a filter
 * screen that can narrow it. onCreate wires the views and calls getItemLedgerList. That method
 * posts the token, user, site and current filterRecord, and on success copies the first inner data
 * array into arrayList. createHashmap then runs on an IO thread and flattens those rows into
 * mainarrayList as name headers followed by detail and total objects, which the adapter receives
 * on the main thread. Returning from the filter page with request code 1 stores the chosen filter
 * and repeats the fetch.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.ItemLedgerRvAdapter;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemLedgerActivity extends CommonBaseActivity implements  ItemLedgerRvAdapter.EventListener{
    private ItemLedgerRvAdapter itemLedgerRvAdapter;
    RecyclerView recyclerView;
    /**
     * Tag set on each ledger request in the shared Volley queue, equal to this class's simple
     * name.
     */
    String requestTag=this.getClass().getSimpleName();
    /**
     * Raw ledger rows from the latest successful response; replaced with a new empty list at the
     * start of each fetch so earlier rows are never appended to, and read by createHashmap.
     */
    private ArrayList<JSONObject> arrayList=new ArrayList<>();
    /**
     * Flattened display list built by createHashmap and passed to the adapter; it mixes String
     * item names with JSONObject rows, hence the Object element type.
     */
    private ArrayList<Object> mainarrayList=new ArrayList<>();
    private ImageView filter;
    /**
     * Starts as the literal text none, meaning no filter chosen. It is sent as filter_record and
     * handed to the filter page, and later holds the filter string returned by the server or by
     * that page.
     */
    String filterRecord="none";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_ledger_activity);
        filter=findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ItemLedgerActivity.this, DynamicFilterPage.class);
                intent.putExtra("filter_control", String.valueOf(filterRecord));
                // Request code 1 is the one onActivityResult checks to pick up the chosen filter.
                startActivityForResult(intent,1);
            }
        });
       recyclerView=findViewById(R.id.recyclerView);
       // Starts with no data; rows arrive later through updateList once the ledger has loaded and
       // been grouped.
       itemLedgerRvAdapter=new ItemLedgerRvAdapter(this,null);
       recyclerView.setLayoutManager(new LinearLayoutManager(this));
       recyclerView.setAdapter(itemLedgerRvAdapter);
      findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              onBackPressed();
          }
      });

        getItemLedgerList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the filter page changes the filter; backing out leaves
        // filterRecord as it was and does not refetch.
        if (requestCode==1 && resultCode==RESULT_OK){
            filterRecord=data.getStringExtra("filter");
            getItemLedgerList();
        }

    }

    @Override
    public void onQuantityChanges(double total, int position) {

    }

    public void getItemLedgerList(){
        arrayList=new ArrayList<>();
        showProgressDialog("");
        String url=getMain_url()+"/app/api.php?s=Item_ledger";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token",getToken());
        hashMap.put("user_id", getUser_id()==null?"":getUser_id());
        hashMap.put("site_id", getSite_id());
        hashMap.put("filter_record", filterRecord);
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code=jsonObject.getString("res_code");
                    String res_msg=jsonObject.getString("res_msg");
                    switch (res_code) {
                        case "1":
                            // The rows sit in the first element of a nested array under data, as
                            // in data: [[row, row]].
                            JSONArray jsonArray=jsonObject.getJSONArray("data").getJSONArray(0);
                            if (jsonArray.length()>0){
                                findViewById(R.id.no_records_available).setVisibility(View.GONE);
                            }else {
                                findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                            }
                            // The server's filter_record is used only when present, not the text
                            // none, and a non-empty array; a value that is neither none nor an
                            // array makes getJSONArray throw into the JSONException handler.
                            if (jsonObject.has("filter_record") && !jsonObject.getString("filter_record").equalsIgnoreCase("none") && jsonObject.getJSONArray("filter_record").length()!=0) {
                                // stored the previuosly filter operations into this object
                                if (filterRecord.equalsIgnoreCase("none")) {
                                    // Only while no local filter exists, as on the first load, the
                                    // filter page opens by itself, preloaded with the server's
                                    // filter.
                                    Intent intent=new Intent(ItemLedgerActivity.this, DynamicFilterPage.class);
                                    intent.putExtra("filter_control", jsonObject.getString("filter_record"));
                                    startActivityForResult(intent,1);
                                }
                                // From here on the local filter is no longer none, so later
                                // responses do not reopen the filter page automatically.
                                filterRecord = jsonObject.getString("filter_record");
                                filter.setVisibility(View.VISIBLE);
                            }

                           for (int i=0;i<jsonArray.length();i++){
                             arrayList.add(jsonArray.getJSONObject(i));
                           }

                            // Grouping runs on an IO thread and the adapter update on the main
                            // thread; onNext ignores the emitted value and passes mainarrayList,
                            // which is the same list createHashmap returned.
                            Observable.fromCallable(new Callable<ArrayList>() {
                                @Override
                                public ArrayList call() {
                                    return createHashmap();
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(ArrayList value) {
                                    itemLedgerRvAdapter.updateList(mainarrayList);
                                }
                                @Override
                                public void onError(Throwable e) {

                                }
                                @Override
                                public void onComplete() {

                                }
                            });
                            break;
                        case "0":
                            Toast.makeText(ItemLedgerActivity.this,res_msg,Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(ItemLedgerActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            // Result code 3 ends the session: registered receivers get the
                            // ACTION_SESSION_EXPIRED broadcast and the PIN entry screen opens.
                            Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent1);
                            Intent intent = new Intent(ItemLedgerActivity.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                    }

                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    // After logging to Crashlytics, malformed JSON shows the exception text and
                    // the raw response together in a toast.
                    Toast.makeText(ItemLedgerActivity.this,String.valueOf(e)+" "+response,Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                Crashlytics.logException(error);
                cancelProgressDialog();
            }
        });
        concordNetworkRequests.setShouldCache(false);
        concordNetworkRequests.setmParams(hashMap);
        concordNetworkRequests.setTag(requestTag);
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        requestQueue.add(concordNetworkRequests);
    }

    /**
     * Groups arrayList by item_name, then flattens the groups in descending name order, each as
     * its name, every row's details object, then the last row's total_details. Example: rows A1,
     * B1, A2 give ["B", B1.details, B1.total_details, "A", A1.details, A2.details,
     * A2.total_details]. A row without item_name is logged and skipped; a row without details is
     * skipped, and if it is the last of its group that group's total is skipped too.
     */
    public ArrayList<Object> createHashmap() {

        // Cleared rather than reallocated, so the list reference handed to the adapter stays the
        // same across loads.
        mainarrayList.clear();
        // entries grouped by item name, names in reverse order
        Map<String, ArrayList<JSONObject>> hashMap = new TreeMap<>(Collections.reverseOrder());
        ArrayList<JSONObject> rows = arrayList;
        for (int i = 0; i < rows.size(); i++) {
            try {
                JSONObject jsonObject = rows.get(i);
                String itemName = jsonObject.getString("item_name");
                ArrayList<JSONObject> itemDetailList = null;
                if (hashMap.containsKey(itemName)) {
                    itemDetailList = hashMap.get(itemName);
                    itemDetailList.add(jsonObject);

                } else {
                    itemDetailList = new ArrayList<>();
                    itemDetailList.add(jsonObject);
                    hashMap.put(itemName, itemDetailList);
                }

            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        for (String key : hashMap.keySet()) {
            mainarrayList.add(key);
            for (int i =0;i<hashMap.get(key).size();i++) {
                try {
                    JSONObject js = hashMap.get(key).get(i).getJSONObject("details");
                        mainarrayList.add(js);
                    if (i==hashMap.get(key).size()-1) {
                        JSONObject jsonObject=hashMap.get(key).get(i).getJSONObject("total_details");
                        mainarrayList.add(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mainarrayList;
    }
}
