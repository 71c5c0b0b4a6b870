/*
 * Collects one expense entry on this screen and returns it to the caller as a JSON string.
 * Start-up binds the views, reads the server URL and credentials from shared preferences, fills in
 * today's date and seeds expenseJson, then wires the click handlers. Project, category, camera and
 * file choices open other activities with request codes 200, 300, 100 and 400. onActivityResult
 * writes each answer into expenseJson or filePaths. Save validates the required fields, copies the
 * typed numbers, remark and attached paths into that same expenseJson, and ends the activity with
 * RESULT_OK and the JSON under the extra "jsonObject".
 */
package com.melrarix.concorderp.fragments.expense_entry;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.CommonBaseActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.adapters.Images_Adapter;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExpenseEntry extends CommonBaseActivity {

    /**
     * Built up across the whole screen: the date, project and category keys as choices are made,
     * the other fields only on save. A later put under the same key overwrites the earlier value.
     */
    JSONObject expenseJson;
    ImageView attachDocuments;
    /**
     * Paths of attached files in the order they were added. imagesAdapter shows them, and save
     * joins them with commas.
     */
    ArrayList<String> filePaths;
    Images_Adapter imagesAdapter;
    RecyclerView imagesRecyclerView;
    /**
     * Display format of the date field. The date click handler splits this text on "-" into day,
     * month and year, so the field must keep this order.
     */
    public DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    /**
     * Format of the "date" value sent back in expenseJson.
     */
    public DateFormat serverdateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private LinearLayout linear;
    private TextInputLayout dateOut;
    private ConcordEdittext dateIn;
    private TextInputLayout categoryOut;
    private ConcordEdittext categoryIn;
    private TextInputLayout projectOut;
    private ConcordEdittext projectIn;
    private ConcordEdittext amount_in;
    private TextInputLayout amount_out;
    private TextInputLayout totalKmOut;
    private ConcordEdittext totalKmIn;
    /**
     * Unlike the other pairs, this layout is the field read on save, through getEditText(), and
     * fromMeterOut holds the edit text.
     */
    private TextInputLayout fromMeterIn;
    private ConcordEdittext fromMeterOut;
    private TextInputLayout toMeterOut;
    private ConcordEdittext toMeterIn;
    private ConcordEdittext remark;
    /**
     * Read from shared preferences in findViews. An unset key gives an empty string, so a picker
     * URL would then start with "/app/api.php".
     */
    public String main_url, token;
    public String user_id;
    public String client_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_entry_fragment_layout);
        // findViews looks up views in the layout just set, so it must run after setContentView.
        findViews();
    }

    private void findViews() {
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        client_id = getSharedPreferences().getString("client_id", "");

        filePaths = new ArrayList<>();
        // The adapter starts with no list. updateList hands it filePaths after each attachment.
        imagesAdapter = new Images_Adapter(FragmentExpenseEntry.this, null);

        attachDocuments = findViewById(R.id.attach_documents);
        dateOut = findViewById(R.id.date_out);
        dateIn = findViewById(R.id.date_in);
        imagesRecyclerView = findViewById(R.id.recyclerView);
        amount_in = findViewById(R.id.amount_in);
        categoryOut = findViewById(R.id.category_out);
        amount_out = findViewById(R.id.amount_out);
        categoryIn = findViewById(R.id.category_in);
        projectOut = findViewById(R.id.project_out);
        projectIn = findViewById(R.id.project_in);
        totalKmOut = findViewById(R.id.total_km_out);
        totalKmIn = findViewById(R.id.total_km_in);
        linear = findViewById(R.id.linear);
        fromMeterIn = findViewById(R.id.from_meter_in);
        fromMeterOut = findViewById(R.id.from_meter_out);
        toMeterOut = findViewById(R.id.to_meter_out);
        toMeterIn = findViewById(R.id.to_meter_in);
        remark = findViewById(R.id.remark);

        // Hours, minutes and seconds are zeroed. Only the formatted day is ever used, so leftover
        // milliseconds show in neither format.
        Date date = new Date();
        date.setSeconds(0);
        date.setHours(0);
        date.setMinutes(0);
        dateIn.setText(dateFormat.format(date));
        // project and category start as empty strings so the keys exist even if no picker result
        // arrives. Validation on save still requires visible text in both fields.
        if (expenseJson == null)
            expenseJson = new JSONObject();
        try {
            expenseJson.put("date", serverdateFormat.format(date));
            expenseJson.put("project", "");
            expenseJson.put("category", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Opens the shared list picker for categories. The request code 300 and the names given as
        // id_key and id_name are what onActivityResult reads back.
        categoryIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FragmentExpenseEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token", token);

                // The picker gets the endpoint plus user_id and token as a separate map, not as a
                // prebuilt query string.
                intent.putExtra("api", main_url + "/app/api.php?s=category");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "tour_exp_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tour_type");
                intent.putExtra("title", "Select Category");
                startActivityForResult(intent, 300);
            }
        });

        // Attached files scroll sideways in a single row.
        imagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imagesRecyclerView.setAdapter(imagesAdapter);

        // Same picker as for category, with request code 200 and the project keys.
        projectIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FragmentExpenseEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token", token);

                intent.putExtra("api", main_url + "/app/api.php?s=project_name");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "project_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "project_name");
                intent.putExtra("title", "Select Project");
                startActivityForResult(intent, 200);
            }
        });

        // Nothing is written to expenseJson unless validateFields passes. A failed check leaves
        // the screen open with its error shown.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (expenseJson == null)
                    expenseJson = new JSONObject();

                if (validateFields()) {
                    try {
                        // Blank numeric fields are sent as "0"; for example, an empty total km
                        // field gives "total_km":"0". The remark is sent as typed, blank or not.
                        expenseJson.put("total_km", TextUtils.isEmpty(String.valueOf(totalKmIn.getText())) ? "0" : String.valueOf(totalKmIn.getText()));
                        expenseJson.put("to_meter", TextUtils.isEmpty(String.valueOf(toMeterIn.getText())) ? "0" : String.valueOf(toMeterIn.getText()));
                        expenseJson.put("from_meter", TextUtils.isEmpty(String.valueOf(fromMeterIn.getEditText().getText())) ? "0" : String.valueOf(fromMeterIn.getEditText().getText()));
                        expenseJson.put("exp_amt", TextUtils.isEmpty(String.valueOf(amount_in.getText())) ? "0" : String.valueOf(amount_in.getText()));
                        expenseJson.put("remark", remark.getText().toString());
                        // For two attached paths p1 and p2 this stores "p1,p2". With no
                        // attachments it stores an empty string.
                        expenseJson.put("files", TextUtils.join(",", filePaths));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The caller receives the JSON as a string, not as an object, under the extra
                    // "jsonObject".
                    Intent intent = new Intent();
                    intent.putExtra("jsonObject", String.valueOf(expenseJson));
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        // Cancel ends the screen without setting a result.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field holds day-month-year, so indices 0, 1 and 2 of the split are day,
                // month and year. The month is one-based here, and the month - 1 passed to the
                // dialog below turns it into the zero-based month the dialog expects.
                int day = Integer.parseInt(dateIn.getText().toString().split("-")[0]);
                int month = Integer.parseInt(dateIn.getText().toString().split("-")[1]);
                int year = Integer.parseInt(dateIn.getText().toString().split("-")[2]);
                DatePickerDialog datePickerDialog = new DatePickerDialog(FragmentExpenseEntry.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        if (expenseJson == null)
                            expenseJson = new JSONObject();
                        try {
                            // Picked dates are stored as yyyy-MM-dd, like the value stored at start.
                            expenseJson.put("date", serverdateFormat.format(new GregorianCalendar(year, month, dayOfMonth).getTime()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The dialog's month is zero-based, hence month + 1. Day and month are not
                        // zero-padded, so day 5 in month index 2 shows as "5-3-" followed by the
                        // year, which the next click still splits correctly.
                        dateIn.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                    }
                }, year, month - 1, day);
                datePickerDialog.show();
            }
        });

        attachDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the storage permission only a toast is shown. No chooser opens and no
                // permission is requested here.
                if (ActivityCompat.checkSelfPermission(FragmentExpenseEntry.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(FragmentExpenseEntry.this, "FragmentExpenseEntry.this Operation Need Permission for Reading External storage\n" +
                            " Go to settings and give permission", Toast.LENGTH_LONG).show();
                } else {

                    // The handler below compares the chosen label text, so renaming an option
                    // means changing the matching check too.
                    final CharSequence[] options = {"Camera", "Others", "Cancel"};


                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FragmentExpenseEntry.this);
                    alertBuilder.setTitle("Documents");
                    alertBuilder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (options[which].equals("Camera")) {
                                takepictures();
                            } else if (options[which].equals("Others")) {

                                // Any MIME type may be picked. The result comes back under request
                                // code 400.
                                Intent others = new Intent(Intent.ACTION_GET_CONTENT);
                                others.setType("*/*");
                                startActivityForResult(others, 400);

                            } else if (options[which].equals("Cancel")) {

                                dialog.dismiss();
                            }

                        }
                    });

                    alertBuilder.show();
                }
            }
        });
    }

    /**
     * Opens the in-app camera screen with CAMERA_FACING set to 1. Its result arrives with request
     * code 100 and a "file_path" extra.
     */
    private void takepictures() {
        Intent i = new Intent(this, CaptureImageActivity.class);
        i.putExtra("CAMERA_FACING", 1);
        startActivityForResult(i, 100);
    }



    /**
     * Handles the four request codes started from this screen. Only results with RESULT_OK and a
     * non-null intent are used, so a cancelled picker changes nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

           if (data != null) {
               // Project choice: the field shows the name, "project" gets the id and
               // "project_name" gets the name.
               if (requestCode == 200) {
                   projectIn.setText(data.getStringExtra("project_name"));
                   if (expenseJson == null)
                       expenseJson = new JSONObject();
                   try {
                       expenseJson.put("project", data.getStringExtra("project_id"));
                       expenseJson.put("project_name", data.getStringExtra("project_name"));
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
               // Camera result: the returned path is appended, and the adapter is refreshed with
               // the whole list.
               if (requestCode == 100) {
                   if (filePaths == null)
                       filePaths = new ArrayList<>();
                   filePaths.add(data.getStringExtra("file_path"));
                   if (imagesAdapter != null)
                       imagesAdapter.updateList(filePaths);
               }

               // Category choice: "category" gets the id from "tour_exp_id", and "tour_type" gets
               // the name shown in the field.
               if (requestCode == 300) {
                   categoryIn.setText(data.getStringExtra("tour_type"));

                   if (expenseJson == null)
                       expenseJson = new JSONObject();
                   try {
                       expenseJson.put("category", data.getStringExtra("tour_exp_id"));
                       expenseJson.put("tour_type", data.getStringExtra("tour_type"));
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }

               if (requestCode == 400) {
                   // The picked content URI is turned into a file path. When no path is found,
                   // nothing is attached.
                   String filePath = ConvertUriToFilePath.getPathFromURI(this, data.getData());

                   if (filePath != null) {
                       // Case-sensitive suffix test, so "IMG.JPG" is not matched. A matching file
                       // is resized and written as JPEG at quality 100, even when it was a png, to
                       // a copy under the same name in the cache directory, which is attached once
                       // it is written in full.
                       if (filePath.endsWith("jpg") | filePath.endsWith("png") | filePath.endsWith("jpeg")) {
                           try {
                               File mfile = new File(filePath);

                               Bitmap bmp = decodeAndResizeFile(mfile);

                               // A folder named after the current time keeps two copies with the
                               // same file name apart.
                               File resized = new File(getCacheDir(), System.currentTimeMillis() + "/" + mfile.getName());
                               resized.getParentFile().mkdirs();
                               BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resized));
                               boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                               bos.close();
                               // If compress returns false, the original path is kept and attached
                               // instead of the copy.
                               if (written) filePath = resized.getPath();
                           } catch (IOException e) {
                               e.printStackTrace();
                           }
                       }
                   }
                   // Every picked file with a path is added, images or not. The adapter then gets
                   // the full list again.
                   if (filePaths == null)
                       filePaths = new ArrayList<>();
                   if (filePath != null)
                       filePaths.add(filePath);
                   if (imagesAdapter != null)
                       imagesAdapter.updateList(filePaths);
               }
           }
        }
    }

    /**
     * Checks project, then category, then amount, and stops at the first empty one, so only one
     * error shows at a time. Fields checked before it have their errors cleared; later fields keep
     * any old error.
     */
    private boolean validateFields() {

        if (TextUtils.isEmpty(projectIn.getText().toString())) {
            projectOut.setError("Please Select Project");
            return false;
        } else
            projectOut.setError(null);

        if (TextUtils.isEmpty(categoryIn.getText().toString())) {
            categoryOut.setError("Please Select Category");
            return false;
        } else
            categoryOut.setError(null);

        if (TextUtils.isEmpty(amount_in.getText().toString())) {
            amount_out.setError("Please Enter Amount");
            return false;
        } else
            amount_out.setError(null);

        return true;
    }


    /**
     * No state is saved here. Unsaved input lives only in the views, expenseJson and filePaths.
     */
    @Override
    public void onPause() {
        super.onPause();
    }


}
