/*
 * Lists rows fetched from a caller-supplied API URL and narrows them with a search box. onCreate
 * reads from the launching intent which JSON keys identify and name each row, the URL, a project
 * id and the request parameter that carries it. findViews then binds the views, sets up a
 * debounced search and calls getJsonData. A successful response fills itemList and builds a new
 * adapter over it, after which each search query filters itemList by the keyName field.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterItemListProjectwise;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListProjectwise extends CommonBaseActivity implements View.OnTouchListener {

    /**
     * Full unfiltered rows of the latest response; search results are built from it, and the
     * adapter is created over this same list.
     */
    ArrayList<JSONObject> itemList;
    RecyclerviewAdapterItemListProjectwise adapter;
    String projectId,token,userId;
    private SearchView searchbox;
    private TextView titleName;
    private LinearLayout search;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private MaterialRippleLayout backicon;
    private RelativeLayout top;
    String requestTag=this.getClass().getSimpleName();
    /**
     * Name of the request parameter that carries projectId, chosen in onCreate from the pin extra.
     */
    String projectIdKey;
    String keyId;
    String keyName;
    String keySecdId;
    String keySecdName;
    String apiUrl;
    TextView noRecordsTv;
    private TextView noticeTv;
    String mainUrl="";
    int selectedIndex=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list);
        // Every caller setting is read only when a key_id extra is present; otherwise all of them
        // stay null.
        if (getIntent().hasExtra("key_id")){
             keyId=getIntent().getStringExtra("key_id");
             keyName=getIntent().getStringExtra("key_name");
            keySecdId=getIntent().getStringExtra("key_secd_id");
            keySecdName=getIntent().getStringExtra("key_secd_name");
            apiUrl=getIntent().getStringExtra("api");
            projectId=getIntent().getStringExtra("project_id");
            // The pin extra selects the parameter name: FragmentBillOfquantityEntry sends
            // item_detail_id, dpr sends item_id, no pin sends project_id, and any other pin value
            // leaves projectIdKey null.
            if (getIntent().hasExtra("pin")) {
                if (getIntent().getStringExtra("pin").equalsIgnoreCase("FragmentBillOfquantityEntry")){
                    projectIdKey = "item_detail_id";
                }
               else if (getIntent().getStringExtra("pin").equalsIgnoreCase("dpr")){
                                    projectIdKey = "item_id";
                }
            }else {
                projectIdKey="project_id";
            }

        }
        findViews();
    }

    private void findViews() {
        // Session values come from shared preferences, each falling back to an empty string.
        mainUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");
        token=getSharedPreferences().getString("token","");
        noRecordsTv =  (TextView)findViewById(R.id.no_records_available);
        top = (RelativeLayout) findViewById(R.id.top);
        backicon = (MaterialRippleLayout) findViewById(R.id.backicon);
        titleName = (TextView) findViewById(R.id.title_name);
        noticeTv = (TextView) findViewById(R.id.notice_tv);
        search = (LinearLayout) findViewById(R.id.search);
        searchbox = (SearchView) findViewById(R.id.searchbox);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });
        EditText searchEditText = (EditText) searchbox.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // Touches on the search box go to onTouch, which expands it on press.
        searchbox.setOnTouchListener(this);
        // Lets the expanded search view take the full available width instead of its default
        // maximum.
        searchbox.setMaxWidth(Integer.MAX_VALUE);
        searchbox.setIconifiedByDefault(true);

            // Queries act only after 400 ms without further typing; debounce emits on a background
            // scheduler by default, so results are moved back to the main thread before touching
            // the adapter.
            RxSearchView.queryTextChanges(searchbox).debounce(400, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CharSequence>() {
                        @Override
                        public void accept(@NonNull CharSequence charSequence) throws Exception {
                            // Until the first successful load creates the adapter, queries are
                            // ignored.
                            if (itemList != null && adapter != null) {
                                // An empty query shows the full list; the loop below then also
                                // matches every row, because any string contains the empty string,
                                // and sets that result again.
                                if (charSequence.length() == 0) {
                                    adapter.updateList(itemList);
                                }
                                ArrayList<JSONObject> m_arraylist = new ArrayList<>();
                                for (int i = 0; i < itemList.size(); i++) {
                                    JSONObject js = itemList.get(i);
                                    // Case-insensitive substring match on the keyName field only;
                                    // for example the query "CEM" matches "Cement Bag" because
                                    // both sides are lowercased.
                                    if (js.getString(keyName).toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        m_arraylist.add(js);
                                    }
                                }
                                adapter.updateList(m_arraylist);
                            }
                        }
                    });

        getJsonData();
    }

    /**
     * Expands the search view on the press itself; returning true consumes every touch on the
     * search box, so its own default touch handling does not run.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.searchbox:
                    searchbox.onActionViewExpanded();
                    break;
            }
        }

        return true;
    }

    /**
     * Both progress helpers change visibility only when it differs from the target, so repeated
     * calls have no effect.
     */
    void showProgress(){
        if(progressBar.getVisibility() != View.VISIBLE){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress(){
        if(progressBar.getVisibility() != View.GONE){
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Posts to apiUrl with user, optional project id and token. Code 1 replaces the list and
     * adapter, code 0 shows the no-records text, and code 3 broadcasts an expired session and
     * opens PIN entry.
     */
    public void getJsonData(){
        showProgress();
        itemList = new ArrayList<>();
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest postRequest = new StringRequest(Request.Method.POST, apiUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();

                        System.out.println("response print payment req"+response);

                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String res_code=jsonObject.getString("res_code");
                            String res_msg=jsonObject.getString("res_msg");

                            if(res_code.equals("1")){
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                for (int i=0;i<jsonArray.length();i++){
                                    itemList.add(jsonArray.getJSONObject(i));
                                }
                                // A new adapter is built on each success, so search filtering only
                                // starts working from this point.
                                setRecyclerLayout();
                            }else if(res_code.equals("0")){
                                noRecordsTv.setVisibility(View.VISIBLE);
                              }
                            else if(res_code.equals("3")){
                                Toast.makeText(ItemListProjectwise.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent intent1 = new Intent(ItemListProjectwise.this, EnterCpin.class);
                                startActivity(intent1);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON is reported with this screen's tag, the raw response
                            // and the error text, then shown in a toast.
                            sendJsonErrorToServer(requestTag, response, e.toString());
                            hideProgress();
                            Toast.makeText(ItemListProjectwise.this,String.valueOf(e)+" "+response,Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        // The snackbar's action repeats the whole request.
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getJsonData();
                            }
                        });
                    }
                }
        ) {
            // Volley calls getParams when the request is sent, so the token is reread from
            // preferences at that moment rather than taken from findViews.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("user_id",userId==null?"":userId);
                // The project id is sent only when it is neither empty nor the literal text null,
                // under the key chosen in onCreate.
                if(!projectId.equalsIgnoreCase("null") && !TextUtils.isEmpty(projectId)) {
                    params.put(projectIdKey, projectId);
                }
                token=getSharedPreferences().getString("token","");
                params.put("token",token);


                return GeneralUtility.filterParams(params);
            }
        };
        postRequest.setTag(requestTag);
        // A 30-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);

    }

    private void setRecyclerLayout(){
        // The adapter receives the four key names from the intent together with itemList itself.
        adapter=new RecyclerviewAdapterItemListProjectwise(this,keyId,keyName,keySecdId,keySecdName,itemList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager =new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
    }
}
