/*
 * Loads the pending material-request lines for a site with a POST request and shows them, grouped
 * under a header per request number and serial, in a RecyclerView driven by
 * ConfirmMrRvAdapterIndent. Each received row gets an empty remark and an editable copy of its
 * sanctioned quantity. The grouping runs on an RxJava io thread, and the adapter is updated on the
 * main thread. The adapter reports quantity edits by list position into the same JSONObjects, and
 * getMtItemList later collects the ticked rows. formatted_arraylist is the shared state, and every
 * position the adapter reports must index into the list createHashmap built.
 */
package com.melrarix.concorderp.fragments.mrtoindent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.adapters.ConfirmMrRvAdapterIndent;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MrToIndentFinalStep extends BaseCommonFragment implements ConfirmMrRvAdapterIndent.EventListener {

    String tag = getClass().getSimpleName();
    /**
     * Copied from the fragment arguments in onCreate; they stay null when no arguments were
     * supplied.
     */
    String mainUrl,siteId,userId,token;
    RecyclerView recyclerView;
    private ConfirmMrRvAdapterIndent confirmMrRvAdapter;
    /**
     * Rows exactly as parsed from the response, after the two extra keys are added; the same
     * objects end up in formatted_arraylist.
     */
    private ArrayList<JSONObject> arrayList;
    /**
     * Flattened display list mixing String group keys with the JSONObject rows that follow them;
     * adapter positions index into this list.
     */
    private  ArrayList<Object> formatted_arraylist;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            mainUrl = args.getString("main_url");
            siteId = args.getString("site_id");
            token = args.getString("token");
            userId = args.getString("user_id");
        }
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        confirmMrRvAdapter = new ConfirmMrRvAdapterIndent(mContext,this);
        recyclerView= view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(confirmMrRvAdapter);
        // Starts the adapter empty until the server data arrives.
        confirmMrRvAdapter.updateList(null);
        arrayList = new ArrayList<>();
        confirmMrRvAdapter.updateList(null);
        // arrayList must already exist here, because the request clears it first.
        getMaterialRequestItemDetails();
    }

    private void getMaterialRequestItemDetails(){
        // Cleared so that a repeated load does not append the rows a second time.
        arrayList.clear();
        showProgressDialog();
        String url = mainUrl+"/app/api.php?s=mat_req_pend_det_indent";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing so the dialog also closes when parsing throws.
                    cancelProgressDialog();
                    JSONObject jobj = new JSONObject(response);
                    // getString throws JSONException when a key is absent, which sends control to
                    // the catch block.
                    String res_code = jobj.getString("res_code");
                    String res_msg = jobj.getString("res_msg");
                    if (res_code.equals("1")) {
                        JSONArray jarray = jobj.getJSONArray("data");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject obj = jarray.getJSONObject(i);
                            obj.put("remark","");
                            // The working quantity starts as the sanctioned quantity string;
                            // onQuantityChanges overwrites only this key, so the original
                            // sanction_qty is kept.
                            obj.put("sanction_qty_changed",obj.getString("sanction_qty"));
                            arrayList.add(obj);
                        }
                        // createHashmap runs on an io thread and also assigns formatted_arraylist
                        // from there.
                        Observable<ArrayList> observable = Observable.fromCallable(new Callable<ArrayList>() {
                            @Override
                            public ArrayList call() throws Exception {
                                return createHashmap(arrayList);
                            }
                        });
                        observable.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<ArrayList>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(ArrayList s) {
                                        // An empty grouped list leaves the adapter showing
                                        // nothing.
                                        if (s.size() > 0) {
                                            if(confirmMrRvAdapter != null){
                                                confirmMrRvAdapter.updateList(s);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                    }
                    else if (res_code.equals("0")) {
                        // Code 0 only shows the server message; codes other than 0, 1 and 3 are
                        // ignored.
                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                        // Code 3 means the session has expired: the message is shown,
                        // ACTION_SESSION_EXPIRED is broadcast and the PIN screen is opened.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        mContext.sendBroadcast(intent);
                        Intent intent1 = new Intent(mContext, EnterCpin.class);
                        startActivity(intent1);
                    }

                } catch (JSONException e) {
                    // A malformed response is reported, logged and shown to the user together with
                    // the raw response text.
                    sendJsonErrorToServer(e);
                    GeneralUtility.log(e.toString());
                    Toast.makeText(mContext, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.log(error.toString());
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                // A null user id is sent as an empty string, while token and site id go as they
                // are before filterParams is applied.
                params.put("user_id", userId == null ? "" : userId);
                params.put("site_id", siteId);
                return GeneralUtility.filterParams(params);
            }

        };
        stringRequest.setTag(tag);
        // Each attempt waits up to 30 seconds, using Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Add request to the Volley request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Groups rows under the key "mat_req_no mat_req_sno" and flattens them into header, rows,
     * header, rows. For example, rows A (key K1), B (K2) and C (K1) with K2 greater than K1 give
     * [K2, B, K1, A, C]; rows keep their input order within a group. A row missing either field is
     * logged and skipped.
     */
    private ArrayList<Object> createHashmap(ArrayList<JSONObject> list){
        formatted_arraylist = new ArrayList<>();
        // Keys are sorted in descending string order, not numeric order, so "MR-2 1" comes before
        // "MR-10 1" because '2' is greater than '1'.
        Map<String, ArrayList<JSONObject>> myList = new TreeMap<>(Collections.<String>reverseOrder());
        for (int i = 0; i < list.size(); i++) {
            JSONObject object = null;
            try {
                object = list.get(i);
                String mat_req_no = object.getString("mat_req_no") + " " + object.getString("mat_req_sno");
                if (myList.containsKey(mat_req_no)) {
                    myList.get(mat_req_no).add(object);
                } else {
                    ArrayList<JSONObject> arr = new ArrayList<>();
                    arr.add(object);
                    myList.put(mat_req_no, arr);
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        Set<String> keyset = myList.keySet();
        Iterator<String> iterator = keyset.iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            // The header string takes one position in the list, so the rows of each group sit
            // right after it.
            formatted_arraylist.add(key);
            formatted_arraylist.addAll(myList.get(key));
        }
        return formatted_arraylist;
    }

    @Override
    public void onQuantityChanges(double qty,int pos) {
        if(pos == -1){
            return;
        }
        if(formatted_arraylist != null && formatted_arraylist.size() >= pos+1) {
            try {
                ((JSONObject)formatted_arraylist.get(pos)).put("sanction_qty_changed", String.valueOf(qty));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mr_to_indent_final;
    }

    /**
     * Returns the rows whose "checked" key is true, skipping header strings and rows with no
     * "checked" key. Each returned row also gets status "1" in the shared object. If nothing has
     * loaded yet, the result is an empty list.
     */
    public ArrayList<JSONObject> getMtItemList(){
        ArrayList<JSONObject> filtered_list = new ArrayList<>();
        if (formatted_arraylist == null){
            return filtered_list;
        }
        for (int i = 0; i < formatted_arraylist.size(); i++) {
            try {
                if(formatted_arraylist.get(i) instanceof JSONObject && ((JSONObject)formatted_arraylist.get(i)).has("checked") && ((JSONObject) formatted_arraylist.get(i)).getBoolean("checked")){
                    ((JSONObject) formatted_arraylist.get(i)).put("status","1");
                    filtered_list.add((JSONObject) formatted_arraylist.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return filtered_list;
    }
}
