/*
 * Browses a server-side tree of sites and document folders, and lets the user open files, upload a
 * file, create a folder, and rename or delete a folder. Every list load goes through getListFast,
 * which posts the current siteId and groupId to the list endpoint and passes the reply to
 * parseResponse, which refreshes the file adapter and the add button. Tapping an item pushes it
 * onto pathStack and moves siteId or groupId down a level, while the back button and the
 * breadcrumb tags pop entries and reload the level they land on. The upload, folder-add and
 * rename/delete calls each reload the current level when the server answers res_code "1", and all
 * Volley requests share one tag so navigation and onStop can cancel them together.
 */
package com.melrarix.concorderp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.ErpAttachmentRecyclerviewAdapter;
import com.melrarix.concorderp.adapters.ErpAttachmentTagRecyclerviewAdapter;
import com.melrarix.concorderp.requests.ConcordMultipartRequests;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the search box's touch listener, the file adapter's item callback target and the
 * breadcrumb adapter's tag callback target, so all navigation events arrive at this one activity.
 */
public class ErpAttachmentListActivity extends CommonBaseActivity implements View.OnTouchListener, ErpAttachmentRecyclerviewAdapter.OnItemClicked, ErpAttachmentTagRecyclerviewAdapter.OnTagClickedListener {
    TextView titleText;
    /**
     * One map shared by the list and folder-add requests; keys put into it stay there, so fields
     * added by addFolderToServer are also sent with every later list request.
     */
    HashMap<String, String> requestParams;
    /**
     * Array parsed from the latest list reply; it is also handed to the new adapter whenever the
     * view type is switched.
     */
    JSONArray dataArray;
    RecyclerView recyclerView, tagRecycler;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    com.koonat.easyfont.TextView noRecordsText, doneButton;
    FabSpeedDial addFab;
    LinearLayout searchContainer;
    SearchView searchView;
    ViewStub noticeStub;
    TextView noticeText;
    /**
     * Parsed from the "jsonObject" extra; when present it is placed at the head of every non-empty
     * list in parseResponse.
     */
    JSONObject initialObject;
    boolean multiSelect;
    String title;
    ErpAttachmentRecyclerviewAdapter fileAdapter;
    ErpAttachmentTagRecyclerviewAdapter tagAdapter;
    String viewType;
    /**
     * The options dialog matches the chosen entry by its text, so changing a label here also
     * requires changing the equals checks in showOptionsDialog.
     */
    final CharSequence[] attachOptions = {"Camera", "Others", "Cancel"};
    private BottomSheetDialog bottomSheetDialog;
    private String Userid;
    private TextView attach_files;
    /**
     * File chosen for the next upload; cleared each time the add-file sheet opens and set in
     * onActivityResult.
     */
    File selectedFile;
    boolean clickable = true;
    String apiName;
    /**
     * Breadcrumb of tapped items, outermost first; its size decides which ids are reset on back
     * and whether the add button is shown.
     */
    ArrayList<JSONObject> pathStack;
    /**
     * Every Volley request here carries this tag, so a single cancelAll(tag) drops all pending
     * list and folder calls.
     */
    String tag = getClass().getSimpleName();
    /**
     * "0" for both ids means the top level; these are the ids the next list, upload and folder
     * calls send.
     */
    String siteId = "0", groupId = "0";
    int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_attachment_list);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Defaults to "list" when the preference is missing; the value is given to the adapter,
        // while the layout manager below always starts linear.
        viewType = getSharedPreferences().getString("attachment_view_type", "list");
        doneButton = findViewById(R.id.done);
        // Long-pressing the done view opens the view-type menu built in onCreateContextMenu.
        registerForContextMenu(doneButton);
        pathStack = new ArrayList<>();
        noticeStub = findViewById(R.id.viewstub_commonlist);
        addFab = findViewById(R.id.addFileFolder);
        // The stub's layout must be set before it is inflated, or inflation has nothing to create.
        noticeStub.setLayoutResource(R.layout.notice_text);
        noRecordsText = findViewById(R.id.no_records_available);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        tagAdapter = new ErpAttachmentTagRecyclerviewAdapter(this);
        tagRecycler = findViewById(R.id.tag_list);

        tagRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagRecycler.setAdapter(tagAdapter);

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        searchContainer = findViewById(R.id.search);
        searchView = (SearchView) findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // Touches on the search box expand it on press; see onTouch.
        searchView.setOnTouchListener(this);
        // Lifts the default width cap so the expanded search view can span the full toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setIconifiedByDefault(true);

        if (getIntent() != null) {
            if (getIntent().hasExtra("jsonObject")) {

                try {
                    // On a parse failure initialObject stays null, so parseResponse adds nothing
                    // to the list.
                    initialObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }


            }
            // The notice line is shown only when the caller supplies its text.
            if (getIntent().hasExtra("show_notice")) {
                noticeText = (TextView) findViewById(R.id.notice_tv);
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(getIntent().getStringExtra("show_notice"));

            }
            title = getIntent().getStringExtra("title");
            clickable = getIntent().getBooleanExtra("clickable", true);
            apiName = getIntent().getStringExtra("api");
            position = getIntent().getIntExtra("position", -1);
            // Base parameters for the shared map; getListFast and addFolderToServer add their own
            // keys to it later.
            requestParams = new HashMap<>();
            requestParams.put("token", getToken());
            requestParams.put("user_id", getUser_id());
            // The files entry opens the upload sheet, the folders entry opens the folder-name
            // dialog.
            addFab.setMenuListener(new SimpleMenuListenerAdapter() {
                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {

                    switch (menuItem.getItemId()) {

                        case R.id.add_files: {
                            addFileDialog();
                            break;
                        }
                        case R.id.add_folders: {
                            setAlertDialog();
                            break;
                        }

                    }
                    return true;
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // dataArray is still null here; the adapter gets real rows through updateList once the
            // first reply is parsed.
            fileAdapter = new ErpAttachmentRecyclerviewAdapter(dataArray, viewType, multiSelect);
            fileAdapter.setOnItemClicked(this);
            recyclerView.setAdapter(fileAdapter);


            // First load at the top level (both ids "0") with no completion listener.
            getListFast(siteId, groupId, null);


            titleText = (TextView) findViewById(R.id.title_name);


            titleText.setText(title);
        }


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater menuInflater = getMenuInflater();
        // The inflated items are handled in onContextItemSelected.
        menuInflater.inflate(R.menu.menu_attachment_view, menu); //inflating menu
        menu.setHeaderTitle("View Type");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // viewType is fixed when the adapter is built, so each choice builds a new adapter on the
        // current dataArray and must set the click callback again, or taps would no longer reach
        // this activity.
        if (item.getItemId() == R.id.list) {
            viewType = "list";

            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            fileAdapter = new ErpAttachmentRecyclerviewAdapter(dataArray, viewType, multiSelect);
            fileAdapter.setOnItemClicked(this);
            recyclerView.setAdapter(fileAdapter);

        } else if (item.getItemId() == R.id.grid) {

            // Grid view shows three columns.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

            viewType = "grid";
            fileAdapter = new ErpAttachmentRecyclerviewAdapter(dataArray, viewType, multiSelect);
            fileAdapter.setOnItemClicked(this);
            recyclerView.setAdapter(fileAdapter);


        } else

            return false;

        return true;

    }

    public void callCameraActivity() {

        // Request code 100 selects the camera branch in onActivityResult, which reads the
        // "file_path" extra returned by the capture screen.
        Intent mIntent = new Intent(ErpAttachmentListActivity.this, CaptureImageActivity.class);

        mIntent.putExtra("CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);

        startActivityForResult(mIntent, 100);


    }

    public void showOptionsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ErpAttachmentListActivity.this);
        builder.setTitle("Documents");
        // item is an index into attachOptions, whose text picks the action.
        builder.setItems(attachOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {


                if (attachOptions[item].equals("Camera")) {

                    callCameraActivity();
                } else if (attachOptions[item].equals("Others")) {

                    callDocs();
                } else if (attachOptions[item].equals("Cancel")) {
                    dialog.cancel();

                }


            }
        });
        builder.show();
    }

    public void callDocs() {

        // Request code 200 selects the picker branch in onActivityResult, which turns the returned
        // URI into a file path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //sets the select file to all types of files
        intent.setType("*/*");
        //starts new activity to select file and return data
        startActivityForResult(intent, 200);


    }

    private void addFileDialog() {

        // The sheet is local, but attach_files keeps its label so onActivityResult can write the
        // picked file's name into it.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ErpAttachmentListActivity.this);
        mBottomSheetDialog.setContentView(R.layout.add_file_bottom_layout);
        ImageView delete = mBottomSheetDialog.findViewById(R.id.imageView_delete);
        ImageView done = mBottomSheetDialog.findViewById(R.id.imageView_done);
        attach_files = mBottomSheetDialog.findViewById(R.id.attach_files);
        // Clearing the previous pick means a new upload sends no file until one is chosen again.
        selectedFile = null;

        final EditText remark = (EditText) mBottomSheetDialog.findViewById(R.id.remark);
        attach_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog();

            }
        });

        MaterialRippleLayout confirm_Button = (MaterialRippleLayout) mBottomSheetDialog.findViewById(R.id.btn_confirm);

        final RadioGroup radioGroup = (RadioGroup) mBottomSheetDialog.findViewById(R.id.radiogroup_payment_mode);


        confirm_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String remark_text = remark.getText().toString();
                // Uploads and closes the sheet only when a title was typed; with an empty title
                // the sheet stays open.
                if (!TextUtils.isEmpty(remark_text)) {
                    addFileToServer(remark_text);
                    mBottomSheetDialog.dismiss();
                }

            }
        });
        // Unlike the confirm button, this one always closes the sheet and uploads only when a
        // title was typed.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark_text = remark.getText().toString();
                if (!TextUtils.isEmpty(remark_text)) {
                    addFileToServer(remark_text);

                }
                mBottomSheetDialog.dismiss();


            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();


            }
        });
        // Not cancelable, so the sheet closes only through its own buttons.
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.show();

    }

    /**
     * The remark typed in the sheet becomes the document title of the upload.
     */
    private void addFileToServer(String remark_text) {

        uploadImages(remark_text);

    }


    public void uploadImages(String title) {


        // The progress dialog opened here is closed in both the response and the error listener.
        showProgressDialog("");

        ConcordMultipartRequests multipart = new ConcordMultipartRequests(getMain_url() + "/app/api.php?s=erp_attachment_file_add", new ConcordMultipartRequests.ResponseListener() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();

                // A null response is treated as a failed upload.
                if (response != null) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String res_code = jsonObject.getString("res_code");
                        String res_msg = jsonObject.getString("res_msg");
                        // "1" shows success and reloads the current level so the new file appears;
                        // "0" shows the server's message; "3" does nothing in this method.
                        if (res_code.equals("1")) {
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.cancel();
                            }

                            Toast.makeText(ErpAttachmentListActivity.this, "File uploaded Successfully", Toast.LENGTH_SHORT).show();
                            getListFast(siteId, groupId, null);
                        } else if (res_code.equals("0")) {
                            Toast.makeText(ErpAttachmentListActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                        } else if (res_code.equals("3")) {
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                } else {


                    Toast.makeText(ErpAttachmentListActivity.this, "File uploading failed", Toast.LENGTH_SHORT).show();
                }


            }
        }, new ConcordMultipartRequests.ErrorListener() {
            @Override
            public void onError(Exception error) {
                Toast.makeText(ErpAttachmentListActivity.this, "File uploading failed", Toast.LENGTH_SHORT).show();
                cancelProgressDialog();
                Crashlytics.logException(error);
            }
        });


        // The file part is added only when the file is non-empty; File.length() is 0 for a missing
        // file, so in that case only the form fields are sent.
        try {

            multipart.addFormData("site_id", String.valueOf(siteId));
            multipart.addFormData("user_id", String.valueOf(getUser_id()));
            multipart.addFormData("doc_title", String.valueOf(title));
            multipart.addFormData("doc_group_id", String.valueOf(groupId));
            multipart.addFormData("token", String.valueOf(getToken()));
            if (selectedFile != null && selectedFile.length() > 0) {
                multipart.addSingleFile("file_name[]", selectedFile);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Sends the multipart request; its listeners above handle the reply.
        multipart.execute();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    public void setAlertDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_for_create_album_poppu, null);
        TextView title = dialogView.findViewById(R.id.title);
        title.setText("Enter Folder Name");

        alertDialog.setView(dialogView);
        final androidx.appcompat.app.AlertDialog dialog = alertDialog.create();
        // Transparent window background so only the inflated layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final EditText albumName = (EditText) dialogView.findViewById(R.id.ablum_name);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.cancel);
        TextView done = (TextView) dialogView.findViewById(R.id.create);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String album_names = String.valueOf(albumName.getText()).trim();

                // The name is trimmed before the emptiness check, so a name made only of spaces
                // is rejected.
                if (!TextUtils.isEmpty(album_names)) {
                    // Creates the folder first, then closes the dialog; an empty name keeps the
                    // dialog open with an error toast.
                    addFolderToServer(album_names.trim());
                    dialog.cancel();

                } else {
                    Toast.makeText(ErpAttachmentListActivity.this, getString(R.string.folder_name_empty_error), Toast.LENGTH_SHORT).show();
                }

            }
        });


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();

            }
        });
    }


    private void addFolderToServer(String album_names) {
        // The new folder is placed under the current groupId in the current siteId; these keys
        // remain in requestParams afterwards.
        requestParams.put("site_id", siteId);
        requestParams.put("under_doc_group_id", groupId);
        requestParams.put("added_user_id", getUser_id());
        requestParams.put("doc_group_name", album_names);


        ConcordNetworkRequests serverTask = new ConcordNetworkRequests(Request.Method.POST, getMain_url() + "/app/api.php?s=erp_attachment_folder_add", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // "1" reloads the current level so the new folder shows, "0" shows the
                    // server's message, "3" ends the session.
                    if (res_code.equals("1")) {

                        getListFast(siteId, groupId, null);

                        Toast.makeText(ErpAttachmentListActivity.this, "Folder Created Successfully", Toast.LENGTH_SHORT).show();

                    } else if (res_code.equals("0")) {
                        Toast.makeText(ErpAttachmentListActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                    } else if (res_code.equals("3")) {
                        Toast.makeText(ErpAttachmentListActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                        // The session-expired path broadcasts "ACTION_SESSION_EXPIRED" and then
                        // opens EnterCpin on top of this screen.
                        Intent serviceIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(serviceIntent);
                        Intent intent = new Intent(ErpAttachmentListActivity.this, EnterCpin.class);
                        startActivity(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are reported and the spinner hidden; the user sees no toast.
                sendErrorReportToServer("common", error.toString());

                hideProgress();
            }
        });

        // Tagging lets navigation and onStop cancel this request with the others.
        serverTask.setmParams(requestParams);
        serverTask.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(serverTask);


    }

    /**
     * The listener is optional and every call in this class passes null, so parseResponse skips
     * its callbacks.
     */
    private void getListFast(String siteId, String groupId, final GetTaskListener listener) {
        showProgress();
        // Overwrites the ids on each call, so the shared map always carries the level being
        // loaded.
        requestParams.put("site_id", siteId);
        requestParams.put("group_id", groupId);


        ConcordNetworkRequests serverTask = new ConcordNetworkRequests(Request.Method.POST, getMain_url() + "/app/api.php?s=erp_attachment_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Parsing and UI updates happen in parseResponse; a reply that is not JSON is
                    // only printed.
                    parseResponse(jsonObject, listener);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendErrorReportToServer("common", error.toString());

                hideProgress();
            }
        });

        serverTask.setmParams(requestParams);
        serverTask.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(serverTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or a result without data leaves selectedFile unchanged.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The capture screen returns a path string rather than a URI.
                    if (data.getStringExtra("file_path") != null) {

                        selectedFile = new File(data.getStringExtra("file_path"));
                        attach_files.setText(selectedFile.getName());
                    }
                    break;
                case 200: {
                    String FilePath;
                    // The picker returns a content URI, which the helper converts to a filesystem
                    // path before the File is built.
                    FilePath = ConvertUriToFilePath.getPathFromURI(ErpAttachmentListActivity.this, data.getData());
                    selectedFile = new File(FilePath);
                    attach_files.setText(selectedFile.getName());

                    break;
                }


            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop keeps replies for pending requests from being delivered after the
        // screen is gone.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }


    }


    private void parseResponse(JSONObject jsonObject, GetTaskListener listener) {

        try {

            // Safe to repeat because hideProgress only acts when the bar is still visible.
            hideProgress();

            String res_code = jsonObject.getString("res_code");
            String res_msg = jsonObject.getString("res_msg");


            if (res_code.equals("1")) {

                // "records" is read after "data", so it wins when both are present; if neither key
                // exists dataArray keeps the array from the previous reply.
                if (jsonObject.has("data") && !jsonObject.isNull("data")) {

                    dataArray = jsonObject.getJSONArray("data");
                }

                if (jsonObject.has("records")) {

                    dataArray = jsonObject.getJSONArray("records");
                }

                // A null or empty array goes to the else branch, which clears the list.
                if (dataArray != null && dataArray.length() != 0) {
                    if (initialObject != null) {
                        JSONObject jsonObject1 = dataArray.getJSONObject(0);
                        dataArray.put(0, initialObject);
                        dataArray.put(jsonObject1);

                    }
                    fileAdapter.updateList(dataArray);

                    if (listener != null) {

                        listener.onSuccess();
                    }
                } else {
                    // An empty level reports onFailed to the listener and hands null to the
                    // adapter.
                    if (listener != null) {

                        listener.onFailed();
                    }
                    fileAdapter.updateList(null);

                }
                // The add button appears only inside a site or folder, so nothing can be added at
                // the top level.
                if (pathStack.size() > 0) {
                    addFab.setVisibility(View.VISIBLE);

                } else {
                    addFab.setVisibility(View.GONE);
                }


            } else if (res_code.equals("0")) {
                // "0" empties the list and shows the server's message.
                fileAdapter.updateList(null);
                Toast.makeText(ErpAttachmentListActivity.this, res_msg, Toast.LENGTH_SHORT).show();

            } else if (res_code.equals("3")) {

                // "3" is the session-expired code: message, broadcast, then the EnterCpin screen.
                Toast.makeText(ErpAttachmentListActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                Intent serviceIntent = new Intent("ACTION_SESSION_EXPIRED");
                sendBroadcast(serviceIntent);
                Intent intent = new Intent(ErpAttachmentListActivity.this, EnterCpin.class);
                startActivity(intent);

            }
        } catch (JSONException e) {
            // Covers a missing res_code or res_msg and a "records" value that is not an array; the
            // exception text is shown to the user.
            Crashlytics.logException(e);
            hideProgress();
            Toast.makeText(ErpAttachmentListActivity.this, e.toString(), Toast.LENGTH_SHORT).show();


            e.printStackTrace();
        }


    }


    /**
     * Checking visibility first makes repeat calls no-ops.
     */
    void showProgress() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);

        }
    }

    void hideProgress() {

        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the initial press expands the box; returning true consumes every touch, so the
        // search view's own touch handling never runs.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            int vId = view.getId();
            if (vId == R.id.searchbox) {
                searchView.onActionViewExpanded();

            }

        }
        return true;
    }


    @Override
    public void onClick(JSONObject jsonObject) {
        // Pending loads are cancelled so a late reply for the previous level cannot overwrite the
        // one about to load.
        MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        // The item kind is told apart by its keys: sites set siteId, departments are ignored
        // without navigating, folders set groupId.
        if (jsonObject.has("site_name")) {
            try {
                siteId = jsonObject.getString("site_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (jsonObject.has("department_name")) {

            return;

        } else if (jsonObject.has("doc_group_name")) {

            try {
                groupId = jsonObject.getString("doc_group_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        // Any item that passed the department check is pushed, then the breadcrumb shows and
        // scrolls to it and the new level is loaded.
        pathStack.add(jsonObject);
        tagAdapter.updateList(pathStack);
        tagRecycler.scrollToPosition(pathStack.size() - 1);
        getListFast(siteId, groupId, null);

    }

    @Override
    public void onFileClicked(JSONObject jsonObject) {

        try {
            Intent intent = new Intent(ErpAttachmentListActivity.this, DocViewer.class);
            // The viewer URL is the main URL, the documents path and the item's
            // physical_file_name; if that key is missing nothing opens.
            intent.putExtra("file_url", getMain_url() + "/drive/master/documents/" + jsonObject.getString("physical_file_name"));

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLongClicked(final JSONObject jsonObject) {
        // Pending loads are cancelled as in onClick, even when the long-pressed item gets no menu.
        MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        // Only folder items, those with doc_group_name, get a menu; sites, departments and
        // attachments do nothing further.
        if (jsonObject.has("site_name")) {


        } else if (jsonObject.has("department_name")) {


        } else if (jsonObject.has("doc_group_name")) {
            final CharSequence[] options = {"Rename folder", "Delete folder", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(ErpAttachmentListActivity.this);
            builder.setTitle("Want to");

            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Rename passes an empty mode and delete passes "DELETE"; both open the same
                    // confirmation sheet.
                    if (options[item].equals("Rename folder")) {

                        try {
                            deleteRenameFolder(jsonObject.getString("doc_group_id"), jsonObject.getString("doc_group_name"), "", jsonObject.getString("under_doc_group_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (options[item].equals("Delete folder")) {

                        try {
                            deleteRenameFolder(jsonObject.getString("doc_group_id"), jsonObject.getString("doc_group_name"), "DELETE", jsonObject.getString("under_doc_group_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } else if (jsonObject.has("attachment_id")) {


        }


    }

    /**
     * mode decides the sheet's wording and whether the name can be edited; the server call reuses
     * the same mode.
     */
    private void deleteRenameFolder(final String doc_group_id, String doc_group_name, final String mode, final String under_group_id) {

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ErpAttachmentListActivity.this);
        mBottomSheetDialog.setContentView(R.layout.rename_delete_folder_bottom_layout);
        ImageView delete = mBottomSheetDialog.findViewById(R.id.imageView_delete);
        ImageView done = mBottomSheetDialog.findViewById(R.id.imageView_done);
        final TextView titleText = mBottomSheetDialog.findViewById(R.id.title);


        final EditText remark = (EditText) mBottomSheetDialog.findViewById(R.id.remark);


        MaterialRippleLayout confirm_Button = (MaterialRippleLayout) mBottomSheetDialog.findViewById(R.id.btn_confirm);

        final RadioGroup radioGroup = (RadioGroup) mBottomSheetDialog.findViewById(R.id.radiogroup_payment_mode);
        // The field is prefilled with the current name, so in delete mode the non-empty check
        // passes and the unchanged name is sent.
        remark.setText(doc_group_name);
        if (mode.equalsIgnoreCase("DELETE")) {
            remark.setEnabled(false);
            titleText.setText("Delete folder?");
        } else {
            titleText.setText("Rename folder?");
        }


        confirm_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String remark_text = remark.getText().toString();
                // An empty name leaves the sheet open and sends nothing.
                if (!TextUtils.isEmpty(remark_text)) {
                    deleteRenameFromServer(doc_group_id, remark_text, mode, under_group_id);
                    mBottomSheetDialog.cancel();
                }

            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark_text = remark.getText().toString();
                if (!TextUtils.isEmpty(remark_text)) {
                    deleteRenameFromServer(doc_group_id, remark_text, mode, under_group_id);
                    mBottomSheetDialog.cancel();

                }


            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();


            }
        });
        // Unlike the upload sheet, this one can be dismissed by tapping outside.
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.show();

    }

    private void deleteRenameFromServer(String doc_group_id, String remark_text, String mode, String under_group_id) {

        showProgress();

        // A fresh map is used instead of requestParams, so these keys do not reach later list
        // requests.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("doc_group_id", doc_group_id);
        hashMap.put("site_id", siteId);

        hashMap.put("doc_group_name", remark_text);
        hashMap.put("under_doc_group_id", under_group_id);
        hashMap.put("user_id", getUser_id());
        hashMap.put("token", getToken());

        // The same endpoint renames for an empty mode and deletes for "DELETE".
        hashMap.put("mode", mode);


        ConcordNetworkRequests serverTask = new ConcordNetworkRequests(Request.Method.POST, getMain_url() + "/app/api.php?s=erp_attachment_rename_folder", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");


                    // Success reloads the current level without a message.
                    if (res_code.equals("1")) {

                        getListFast(siteId, groupId, null);




                    } else if (res_code.equals("0")) {
                        Toast.makeText(ErpAttachmentListActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                    } else if (res_code.equals("3")) {


                        Toast.makeText(ErpAttachmentListActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                        Intent serviceIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(serviceIntent);
                        Intent intent = new Intent(ErpAttachmentListActivity.this, EnterCpin.class);
                        startActivity(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendErrorReportToServer("common", error.toString());

                hideProgress();
            }
        });

        serverTask.setmParams(hashMap);
        serverTask.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(serverTask);


    }

    @Override
    public void onBackPressed() {
        // Pending loads are cancelled before any level change.
        MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        // Example: with [site, folderX, folderY], back removes folderY, leaves two entries, and
        // the else branch below sets groupId to folderX's id.
        if (pathStack != null && pathStack.size() > 0) {
            pathStack.remove(pathStack.size() - 1);
            tagAdapter.updateList(pathStack);
            tagRecycler.scrollToPosition(pathStack.size() - 1);
            // Stack empty again means the top level, so both ids return to "0".
            if (pathStack.size() == 0) {
                siteId = "0";
                groupId = "0";
                getListFast(siteId, groupId, null);

            } else if (pathStack.size() == 1) {
                groupId = "0";
                getListFast(siteId, groupId, null);

            } else {
                // Deeper levels take the folder id of the new top entry; a top entry without
                // doc_group_name leaves groupId as it was.
                JSONObject jsonObject = pathStack.get(pathStack.size() - 1);
                if (jsonObject.has("doc_group_name")) {
                    try {
                        groupId = jsonObject.getString("doc_group_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                getListFast(siteId, groupId, null);

            }
        } else {
            // With nothing to pop, back leaves the screen as usual.
            super.onBackPressed();
        }


    }

    @Override
    public void onTagClicked(JSONObject jsonObject, int position) {

        MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);

        if (pathStack != null) {

            // Position 0 is the outermost entry, so the folder id resets while siteId stays; later
            // positions use that entry's folder id.
            if (position == 0) {
                groupId = "0";
            } else if (position > 0) {
                if (jsonObject.has("doc_group_name")) {
                    try {
                        groupId = jsonObject.getString("doc_group_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
            // Example: with four entries and position 1 tapped, subList(2, 4) is cleared, leaving
            // entries 0 and 1, and the breadcrumb scrolls to entry 1.
            getListFast(siteId, groupId, null);
            pathStack.subList(position + 1, pathStack.size()).clear();
            tagRecycler.scrollToPosition(pathStack.size() - 1);
            tagAdapter.updateList(pathStack);
        }

    }

    /**
     * Optional completion callback for getListFast: onSuccess for a non-empty list, onFailed for
     * an empty one.
     */
    interface GetTaskListener {
        void onSuccess();

        void onFailed();
    }
}
