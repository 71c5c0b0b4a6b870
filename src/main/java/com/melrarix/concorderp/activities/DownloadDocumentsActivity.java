/*
 * Lists document paths passed as a JSON array string in the "documents" intent extra, one row per
 * entry labelled with the last segment of its URI. A parse error is reported through
 * sendJsonErrorToServer together with the raw extra. Entries added before the failing element stay
 * in the list.
 */
package com.melrarix.concorderp.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import im.r_c.android.commonrecyclerviewadapter.CommonRecyclerViewAdapter;
import im.r_c.android.commonrecyclerviewadapter.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadDocumentsActivity extends CommonBaseActivity {

    private RecyclerView recyclerView;
    ArrayList<String> documents;
    /**
     * Tag sent with JSON error reports. getClass() gives the runtime class name.
     */
    String activityName = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_documents);
        documents = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("documents"));
            for (int i = 0; i < jsonArray.length(); i++) {
                documents.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendJsonErrorToServer(activityName, getIntent().getStringExtra("documents"), e.toString());
        }
        // Called after setContentView; the window spans the full width while its height wraps the
        // list.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView = findViewById(R.id.recyclerView);
        // Promises the RecyclerView that adapter content changes won't alter its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        CommonRecyclerViewAdapter<String> commonRecyclerViewAdapter;
        commonRecyclerViewAdapter = new CommonRecyclerViewAdapter<String>(this, documents, R.layout.dynamic_layout_documents_download) {
            @Override
            public void onPostBindViewHolder(ViewHolder holder, String item) {
                // For an entry such as "files/2/report.pdf", the row shows "report.pdf".
                holder.setViewText(R.id.file_name, Uri.parse(item).getLastPathSegment());
                holder.setViewOnClickListener(R.id.download, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        };
        recyclerView.setAdapter(commonRecyclerViewAdapter);
    }
}
