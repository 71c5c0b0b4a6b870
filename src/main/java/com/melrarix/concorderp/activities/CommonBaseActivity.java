/*
 * Base activity that loads the signed-in session (server URL, token, user, site, company, client
 * and employee fields) from one shared-preferences file and exposes it to subclasses. It also
 * provides shared helpers: progress dialogs and snackbars, Volley POST calls to the server's
 * api.php endpoints, a per-activity cache of approval-level names, screenshots and bitmap
 * decoding, and number and date formatting. Subclasses start either through onCreate or through
 * initWithLayout, and both read the same preference keys. Network responses funnel through
 * cancelProgressDialog, so calls that show the shared progress dialog rely on the response or
 * error listener to close it. Requests tagged with tag2 are cancelled in onStop.
 */
package com.melrarix.concorderp.activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.LevelNamesListviewAdapter;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.interfaces.LevelNameCallback;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.services.JSONExceptionReportingService;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonBaseActivity extends AppCompatActivity {
    /**
     * Runtime subclass's simple name, used as the Volley request tag. Every instance of the same
     * activity class shares this tag, so onStop in one instance cancels tagged requests from any
     * other instance of that class in the shared queue.
     */
    String tag2 = this.getClass().getSimpleName();
    /**
     * Session values filled from shared preferences at creation. A missing key yields the string
     * "0" rather than null, so callers see "0" for an unset id or URL.
     */
    private String main_url, token, user_id, site_id, site_name, company_id, client_id, employee_name, user_type, employee_id;

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    /**
     * Reads every session field from preferences, then records a JSON device description under
     * "device_info" on each creation. The setter calls write back the values just read, so an
     * override of a setter in a subclass sees each value once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        site_name = getSharedPreferences().getString("site_name", "0");
        client_id = getSharedPreferences().getString("client_id", "0");
        user_type = getSharedPreferences().getString("user_type", "0");
        employee_id = getSharedPreferences().getString("employee_id", "0");
        employee_name = getSharedPreferences().getString("employee_name", "0");
        getSharedPreferences().edit().putString("device_info", getDeviceInfo().toString()).apply();

        setToken(token);
        setUser_id(user_id);
        setSite_id(site_id);
        setSite_name(site_name);
        setClient_id(client_id);
        setUser_type(user_type);
        setEmployee_id(employee_id);
        setEmployee_name(employee_name);
    }

    /**
     * Stands in for onCreate when a subclass has a layout with a toolbar. It calls
     * AppCompatActivity.onCreate directly and does not go through this class's onCreate, so a
     * subclass should use one path, not both.
     */
    protected void initWithLayout(Bundle savedInstanceState, int layouID) {
        super.onCreate(savedInstanceState);

        setContentView(layouID);
        //Adding Toolbar to  Activities
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout must contain a view with id toolbar, because the cast result is used without
        // a null check. Its navigation icon acts like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Same preference reads and defaults as onCreate, repeated here because this path skips
        // that method.
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        site_name = getSharedPreferences().getString("site_name", "0");
        client_id = getSharedPreferences().getString("client_id", "0");
        user_type = getSharedPreferences().getString("user_type", "0");
        employee_id = getSharedPreferences().getString("employee_id", "0");
        employee_name = getSharedPreferences().getString("employee_name", "0");
        getSharedPreferences().edit().putString("device_info", getDeviceInfo().toString()).apply();

        //Use this code for initializing layout in all activities
        setToken(token);
        // These setters write back the values just read, so an override of a setter in a subclass
        // sees each value once.
        setUser_id(user_id);
        setSite_id(site_id);
        setSite_name(site_name);
        setClient_id(client_id);
        setUser_type(user_type);
        setEmployee_id(employee_id);
        setEmployee_name(employee_name);
    }

    /**
     * Asks the PackageManager for the package with flags 0. Only NameNotFoundException is turned
     * into false, so any found package returns true.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Null input gives null, not an empty list. An element that is not a JSONObject is logged and
     * skipped, so [{a:1}, 5, {b:2}] yields a two-element list.
     */
    public ArrayList<JSONObject> jsonArrayToArrayList(JSONArray jsonArrayData) {
        if (jsonArrayData == null) return null;

        ArrayList<JSONObject> arrayList = new ArrayList<>();

        for (int x = 0; x < jsonArrayData.length(); x++) {
            try {
                arrayList.add(jsonArrayData.getJSONObject(x));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrayList;
    }

    /**
     * Despite its name, this rounds to the nearest whole number rather than truncating. For
     * example, 7.6 gives round(7.6, 0) = 8.0 and 7.3 gives 7.0.
     */
    public double getIntegerPart(double ActualValue) {
        if (ActualValue == 0)
            return 0;
        else
        return round(ActualValue, 0);
    }

    /**
     * Returns the adjustment that brings the value to its rounded whole number, kept to two
     * decimals. For 7.6 it is round(8 - 7.6, 2) = 0.4. For 7.3 it is round(7 - 7.3, 2) = -0.3.
     * Zero short-circuits to 0.
     */
    public double getRoundOffPart(double ActualValue) {
        if (ActualValue == 0)
            return 0;
        else {
            return round(round(ActualValue, 0) - ActualValue, 2);
        }
    }

    /**
     * Skips the Geocoder entirely when checkInternet reports no mobile or Wi-Fi link, returning
     * "". Only the first match is used.
     */
    public String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        if (!checkInternet()) return "";

        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                // An empty result list makes get(0) throw. The broad catch below turns that, and
                // any geocoder IOException, into "".
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // Each address line gets a trailing newline, so two lines produce
                // "line0\nline1\n". The loop runs to getMaxAddressLineIndex inclusive.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return strAdd;
    }

    public void showNoRecordsAvailable(View viewNoRecordsAvailable) {
        // Acts only on a GONE view. An INVISIBLE placeholder is left as it is, and null is
        // ignored.
        if (viewNoRecordsAvailable != null && viewNoRecordsAvailable.getVisibility() == View.GONE)
            viewNoRecordsAvailable.setVisibility(View.VISIBLE);
    }

    public void hideNoRecordsAvailable(View viewNoRecordsAvailable) {
        // Mirror of showNoRecordsAvailable: only a VISIBLE view becomes GONE, and INVISIBLE or
        // null views are untouched.
        if (viewNoRecordsAvailable != null && viewNoRecordsAvailable.getVisibility() == View.VISIBLE)
            viewNoRecordsAvailable.setVisibility(View.GONE);
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    /**
     * Lazily created and cached per activity instance.
     */
    SharedPreferences prefs;

    /**
     * No-argument overload alongside Context's two-argument version. It opens the file named by
     * R.string.my_shared_prefs through the application context in private mode, so every activity
     * reads and writes the same store.
     */
    public SharedPreferences getSharedPreferences() {
        if (prefs == null) {
            prefs = this.getApplicationContext().getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Renders the whole scroll content, not just the visible part, into a PNG at path. An existing
     * non-empty file is returned untouched, so a stale screenshot is reused until the caller
     * deletes it.
     */
    public File screenShot(ScrollView view, File path) {
        if (path.exists() && path.length() > 0)
            return path;

        // The bitmap is twice the child's width and height, and the canvas is scaled by 2 to
        // match. A 500x2000 child gives a 1000x4000 ARGB_8888 bitmap, which is about 16 MB of
        // memory.
        Bitmap bitmap = Bitmap.createBitmap(view.getChildAt(0).getWidth() * 2, view.getChildAt(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(2f, 2f);
        // White is painted first so that transparent areas of the view come out white instead of
        // transparent in the PNG.
        canvas.drawColor(getResources().getColor(R.color.white));
        view.getChildAt(0).draw(canvas);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bytes);

        byte[] bitmapData = bytes.toByteArray();

        FileOutputStream fos = null;
        try {
            // If the file cannot be opened, path is still returned with nothing written. Callers
            // can only tell success by checking the file's existence and length.
            path.getParentFile().mkdirs();
            fos = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos == null)
            return path;
        try {
            fos.write(bitmapData);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * NestedScrollView twin of the ScrollView overload, with the same caching, 2x scale, white
     * background and write-failure behaviour.
     */
    public File screenShot(NestedScrollView view, File path) {
        if (path.exists() && path.length() > 0)
            return path;

        Bitmap bitmap = Bitmap.createBitmap(view.getChildAt(0).getWidth() * 2, view.getChildAt(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(2f, 2f);
        canvas.drawColor(getResources().getColor(R.color.white));
        view.getChildAt(0).draw(canvas);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bytes);

        byte[] bitmapData = bytes.toByteArray();

        FileOutputStream fos = null;
        try {
            path.getParentFile().mkdirs();
            fos = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos == null)
            return path;
        try {
            fos.write(bitmapData);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public SimpleDateFormat server_date_format;
    public SimpleDateFormat ui_date_format;

    /**
     * Built once from R.string.server_date_format with the default locale and then reused. The
     * same mutable SimpleDateFormat is shared by every caller in this activity.
     */
    public SimpleDateFormat getServer_date_format() {
        if (server_date_format == null) {
            server_date_format = new SimpleDateFormat(getString(R.string.server_date_format), Locale.getDefault());
        }
        return server_date_format;
    }

    /**
     * Cached like getServer_date_format, built from R.string.ui_date_format.
     */
    public SimpleDateFormat getUi_date_format() {
        if (ui_date_format == null) {
            ui_date_format = new SimpleDateFormat(getString(R.string.ui_date_format), Locale.getDefault());
        }
        return ui_date_format;
    }

    /**
     * Unlike the no-argument getter, this builds a fresh, uncached formatter for each call.
     */
    public SimpleDateFormat getServer_date_format(String server_date_format_string) {
        return new SimpleDateFormat(server_date_format_string, Locale.getDefault());
    }

    public SimpleDateFormat getUi_date_format(String ui_date_format_string) {
        return new SimpleDateFormat(ui_date_format_string, Locale.getDefault());
    }

    /**
     * Hands the URL to the system DownloadManager, which saves it as file_name in this app's
     * external-files Downloads directory. The notification title is the URL's last path segment,
     * and the notification stays visible after completion.
     */
    public void download_file(String file_name, String url) {
        DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri download_uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(download_uri);
        request.setTitle(download_uri.getLastPathSegment());
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, file_name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    /**
     * Raw list that holds the most recent level-name result, written both on cache hits and on
     * network responses in getLevelName.
     */
    ArrayList levelNames;
    private RequestQueue requestQueue;

    /**
     * POSTs filter_record to spt_change_csf using the cached main_url, user_id and token. On
     * res_code "1" it opens ChangeCmpSiteYear with request code 1. The request carries no tag, so
     * onStop's cancelAll leaves it running.
     */
    public void change(final String filter_record) {
        String URL = main_url + "/app/api.php?s=spt_change_csf";
        ArrayList<String> stringArrayList = new ArrayList<String>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println(response);
                String res_code, res_msg;
                try {
                    // Runs before parsing, so the dialog closes even when the response is not
                    // valid JSON.
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    res_code = jsonObject.getString("res_code");
                    res_msg = jsonObject.getString("res_msg");

                    // Codes are compared as strings. "1" passes the server's filter_record array
                    // on as a JSON string, "0" only shows the message, "3" means the session
                    // expired, and any other code does nothing.
                    if (res_code.equals("1")) {

                        Intent i1 = new Intent(CommonBaseActivity.this, ChangeCmpSiteYear.class);
                        i1.putExtra("filter_control", jsonObject.getJSONArray("filter_record").toString());
                        startActivityForResult(i1, 1);

                    } else if (res_code.equals("0")) {
                        Toast.makeText(CommonBaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(CommonBaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        // Broadcasts the session-expired action for any registered receivers, then
                        // opens the PIN screen.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        //Logout user
                        Intent intent2 = new Intent(CommonBaseActivity.this, EnterCpin.class);
                        startActivity(intent2);
                    }

                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    GeneralUtility.l(e.toString());
                    Toast.makeText(CommonBaseActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error,CommonBaseActivity.this);
            }
        }) {

            // A null user_id is sent as an empty string. The token is taken from the field loaded
            // at creation.
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> Params = new HashMap<String, String>();
                Params.put("user_id", user_id == null? "":user_id);
                Params.put("token", token);
                Params.put("filter_record", filter_record);

                return GeneralUtility.filterParams(Params);
            }
        };
        // Socket timeout of 30 seconds, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    // Round to certain number of decimals
    public double round(double d, int decimalPlace) {
        // Scales by 10^decimalPlace, rounds to the nearest long, and scales back. round(2.346, 2)
        // gives 234.6, which rounds to 235, giving 2.35. The int cast means decimalPlace must be 0
        // to 9.
        double power_of_ten = (int) Math.pow(10, decimalPlace);
        return Math.round(d * power_of_ten) / power_of_ten;
    }

    DecimalFormat fiveDecimalFormat;

    /**
     * Lazily built and cached. The pattern "#.00000" always prints five decimals and drops a zero
     * integer part, so 0.5 formats as ".50000".
     */
    public DecimalFormat getFiveDecimalFormat() {
        if (fiveDecimalFormat == null) {
            fiveDecimalFormat = new DecimalFormat("#.00000");
        }
        return fiveDecimalFormat;
    }

    /**
     * Same endpoint as change, but it also sends is_submit and treats success as an applied change
     * rather than a screen to open. The request is tagged with tag2, so it is cancelled if the
     * activity stops first.
     */
    public void changeWithFilter(final String filter_record, final String is_submit) {
        String URL = main_url + "/app/api.php?s=spt_change_csf";
        ArrayList<String> stringArrayList = new ArrayList<String>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String res_code, res_msg;
                try {
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    res_code = jsonObject.getString("res_code");
                    res_msg = jsonObject.getString("res_msg");

                    switch (res_code) {
                        case "1":
                            // Expects at least three entries in a fixed order: company, site, then
                            // year, each read from default_str. Fewer entries throw a
                            // JSONException that is caught below.
                            JSONArray filter_record = jsonObject.getJSONArray("filter_record");
                            Toast.makeText(CommonBaseActivity.this, R.string.changes_applied_successfully, Toast.LENGTH_SHORT).show();
                            ((MyApplicationClass) getApplication()).setCompany_name(filter_record.getJSONObject(0).getString("default_str"));
                            ((MyApplicationClass) getApplication()).setSite_name(filter_record.getJSONObject(1).getString("default_str"));
                            ((MyApplicationClass) getApplication()).setLogin_year(filter_record.getJSONObject(2).getString("default_str"));
                            // Calls onResume directly so the subclass's refresh logic reruns with
                            // the new company, site and year without recreating the activity.
                            onResume();
                            break;
                        case "0":
                            Toast.makeText(CommonBaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(CommonBaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            //Logout user
                            Intent intent2 = new Intent(CommonBaseActivity.this, EnterCpin.class);
                            startActivity(intent2);
                            break;
                    }


                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    GeneralUtility.l(e.toString());
                    Toast.makeText(CommonBaseActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error,CommonBaseActivity.this);
            }
        }) {

            // Reads the token fresh from preferences and also stores it back into the token field
            // as a side effect. user_id falls back to an empty string when null.
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> Params = new HashMap<String, String>();
                Params.put("user_id", user_id == null? "":user_id);
                Params.put("token", token = getSharedPreferences().getString("token",""));
                Params.put("filter_record", filter_record);
                Params.put("is_submit", is_submit);
                return GeneralUtility.filterParams(Params);
            }
        };
        request.setTag(tag2);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Created along with the bottom sheet on first use and reused afterwards through updateList.
     */
    LevelNamesListviewAdapter levelNamesAdapter;

    /**
     * Maps approvalType + siteID + approvalLevelNo to the names returned by the server. It lives
     * only as long as this activity instance.
     */
    HashMap<String, ArrayList<JSONObject>> levelNamesCache;
    private ConnectivityManager connec;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetListView listView;
    private ArrayList<JSONObject> bottomSheetItems;

    /**
     * Builds the bottom sheet once and on later calls only swaps the adapter's list. A null or
     * empty list shows a snackbar naming the level instead.
     */
    private void showBottomList(final ArrayList<JSONObject> items, String levelNameKey) {
        if (items != null && items.size() > 0) {
            bottomSheetItems = items;
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                listView = (BottomSheetListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);

                levelNamesAdapter = new LevelNamesListviewAdapter(this, items);
                listView.setAdapter(levelNamesAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Reads the field rather than the captured parameter, because this
                        // listener is created only once and must see the list from the latest
                        // call.
                        ArrayList<JSONObject> items = bottomSheetItems;
                        try {
                            // Only an entry whose contact is non-blank after trimming opens the
                            // dialer, with a "tel:" URI. ACTION_DIAL fills in the number without
                            // placing the call.
                            if(items.get(i)!=null&&items.get(i).has("contact")&&!TextUtils.isEmpty(items.get(i).getString("contact").trim())) {
                                Intent i1 = new Intent(Intent.ACTION_DIAL);
                                try {
                                    i1.setData(Uri.parse("tel:" + items.get(i).getString("contact")));
                                } catch (JSONException e) {
                                    //Sending Json to Server as report for further Analysis
                                    sendJsonErrorToServer(tag2, items.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                startActivity(i1);
                            }
                        } catch (JSONException e) {
                            //Sending Json to Server as report for further Analysis
                            sendJsonErrorToServer(tag2, items.toString(), e.toString());
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                levelNamesAdapter.updateList(items);
            }


            bottomSheetDialog.show();
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Approval Names not Set for level " + levelNameKey + ".Go to admin module and set Level names. for Level " + levelNameKey, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the tag, the raw JSON text and the error text as extras to
     * JSONExceptionReportingService.
     */
    public void sendJsonErrorToServer(String tag, String json, String error) {
        Intent intentJsonError = new Intent(CommonBaseActivity.this, JSONExceptionReportingService.class);
        intentJsonError.putExtra("tag", tag);
        intentJsonError.putExtra("json", json);
        intentJsonError.putExtra("error", error);
        startService(intentJsonError);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops pending requests tagged with this class's name, so their listeners do not run
        // against a stopped activity.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag2);
        }
    }

    /**
     * Behaves the same as jsonArrayToArrayList: null gives null, and non-object elements are
     * logged and skipped.
     */
    public ArrayList<JSONObject> toJsonObjectList(JSONArray jData) {
        if (jData == null) return null;

        int count = jData.length();

        ArrayList<JSONObject> arrayList = null;
        {
            arrayList = new ArrayList<>();
            for (int x = 0; x < count; x++) {
                try {
                    arrayList.add(jData.getJSONObject(x));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return arrayList;
    }

    /**
     * ApprovalLevel = level for we have to get name
     * site_id = site id related to which work we have to get name of levels
     * approval_type is Work type for which the name is fetched
     */
    //This Method is called everytime an level name is requested
    public void getLevelName(final String approvalLevelNo, final String siteID, final String approvalType, final LevelNameCallback callback) {

        // The cache key is the plain concatenation, so type "PO", site "12" and level "3" give
        // "PO123". A hit answers synchronously with no dialog or request.
        levelNames = checkIfNamesAvailable((approvalType + siteID + approvalLevelNo));
        if (levelNames != null) {
            callback.sendLevelName(levelNames);
        } else {
            if (levelNamesCache == null) {
                levelNamesCache = new HashMap<>();
            }
            String URL = "";
            // The progress dialog is shown only on the network path, and it is closed by whichever
            // listener runs.
            CommonBaseActivity.this.showProgressDialog("");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", getSharedPreferences().getString("user_id", ""));
            params.put("token", getSharedPreferences().getString("token", ""));
            params.put("approval_level", approvalLevelNo);
            params.put("approval_type", approvalType);
            params.put("site_id", siteID);


            // Reads main_url from preferences rather than from the field, so a URL changed since
            // creation is used.
            URL = getSharedPreferences().getString("main_url", "");
            URL = URL + "/app/api.php?s=mat_req_approval_head_name";
            ConcordNetworkRequests stringRequest = new ConcordNetworkRequests(Request.Method.POST, URL,
                    new Response.Listener<String>() {


                        @Override
                        public void onResponse(String response) {
                            String res_code, res_msg;
                            try {
                                CommonBaseActivity.this.cancelProgressDialog();
                                JSONObject jsonObject = new JSONObject(response);
                                res_code = jsonObject.getString("res_code");
                                res_msg = jsonObject.getString("res_msg");

                                // The callback fires only on a cache hit or on res_code "1". For
                                // "0", "3", a parse failure or a network error it is never called,
                                // so callers cannot rely on receiving an answer.
                                if (res_code.equals("1")) {
                                    levelNames = toJsonObjectList(jsonObject.getJSONArray("data"));
                                    // Only successful results are cached, so a failed lookup is
                                    // retried on the next request.
                                    levelNamesCache.put((approvalType + siteID + approvalLevelNo), levelNames);
                                    callback.sendLevelName(levelNames);

                                } else if (res_code.equals("0")) {
                                    Toast.makeText(CommonBaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                } else if (res_code.equals("3")) {
                                    Toast.makeText(CommonBaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(intent);
                                    //Logout user
                                    Intent intent2 = new Intent(CommonBaseActivity.this, EnterCpin.class);
                                    startActivity(intent2);

                                }
                            } catch (JSONException e) {
                                Crashlytics.logException(e);

                                e.printStackTrace();
                                CommonBaseActivity.this.cancelProgressDialog();
                            }
                        }

                    }, new Response.ErrorListener() {


                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonBaseActivity.this.cancelProgressDialog();
                    // The empty, non-null listener still selects the indefinite "Try Again" form
                    // in snackBar. sendErrorReportToServer below does nothing.
                    CommonBaseActivity.this.showVolleyErrorSnackBar(error, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    sendErrorReportToServer("common", error.toString());
                }
            });
            // Parameters are handed to ConcordNetworkRequests directly instead of through a
            // getParams override. The tag lets onStop cancel this request.
            stringRequest.setmParams(params);
            stringRequest.setTag(tag2);
            MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

        }
    }

    //This Method returns arrayList of names as per leve No and from cached HashMap if Available else it returns null
    private ArrayList<JSONObject> checkIfNamesAvailable(String key) {

        // Returns the cached list for the key, or null on a miss. It also creates the map on first
        // use, so getLevelName can store into it afterwards.
        if (levelNamesCache != null) {
            if (levelNamesCache.containsKey(key)) {
                return levelNamesCache.get(key);
            }
        } else {
            levelNamesCache = new HashMap<>();
        }

        return null;
    }

    /**
     * Makes two passes over the file. The first reads only the image dimensions, and the second
     * decodes with a power-of-two sample size. An IOException, including a missing file, returns
     * null.
     */
    public Bitmap decodeAndResizeFile(File file) {
        try {

            //decode and inspect Bitmap without memory allocating
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
            // outWidth and outHeight.
            options.inJustDecodeBounds = true;
            options.inTargetDensity = 1500;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();


            //find largest inSampleSize value The Target Area of bitmap is too large
            int scale = 1;
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // Keeps halving while both halves stay at least 400 pixels. For 3000x2000 this steps
            // to 1500x1000 (scale 2) and 750x500 (scale 4), then stops because 375 < 400. An
            // undecodable file reports -1 dimensions and keeps scale 1.
            while (true) {
                if (outWidth / 2 < 400 || outHeight / 2 < 400) {
                    break;
                }
                outWidth /= 2;
                outHeight /= 2;
                scale *= 2;

            }

            //decode and inspect bitmap with memory allocating of inSampleSize value
            BitmapFactory.Options options2 = new BitmapFactory.Options();

            options2.inSampleSize = scale;

            options2.inTargetDensity = 1500;
            FileInputStream imageStream = new FileInputStream(file);
            // Returns null if the data cannot be decoded. A 3000x2000 image with scale 4 decodes
            // at about 750x500.
            Bitmap decoded = BitmapFactory.decodeStream(imageStream, null, options2);
            imageStream.close();
            return decoded;
        } catch (
                IOException e)

        {
            e.printStackTrace();
            return null;
        }
    }

    //Fix Orientation of Images
    private int fixOrientation(Bitmap bm) {
        // Treats any landscape bitmap as needing a 90 degree turn. Square and portrait bitmaps
        // return 0.
        int mAngle = 0;
        if (bm.getWidth() > bm.getHeight()) {
            mAngle = 90;//fix rotation left 90 degree
        }
        return mAngle;
    }

    //To flip images
    public Bitmap flipIMage(Bitmap bitmap) {
        // The matrix mirrors horizontally first, through preScale, and then rotates by 90 only for
        // landscape input. The result is always a new bitmap, filtered.
        Matrix matrix = new Matrix();
        matrix.postRotate(fixOrientation(bitmap));//Fixing Rotation
        matrix.preScale(-1, 1);//Fixing Flipping
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    LocationManager locationManager;

    /**
     * Returns true only when both the GPS and network providers are enabled. Otherwise it shows a
     * dialog that links to location settings and returns false right away, so callers must check
     * again after the user returns.
     */
    boolean checkLocationServices() {
        if (locationManager == null) {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Location Services Not Active");
            dialog.setMessage("Please enable Location Services and GPS");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);

                }
            });
            Dialog alertDialog = dialog.create();
            // Touches outside the dialog do not close it, but the back key still does.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        }
        return false;
    }

    /**
     * The single progress dialog shared by both showProgressDialog overloads and closed by
     * cancelProgressDialog.
     */
    ProgressDialog progressDialog;

    /*Pass the Message to show in Progress Dialog Box, if empty string is passed then default String will be displayed*/
    public void showProgressDialog(String message) {

        // An empty or null message becomes the default text. The dialog is created once and then
        // reused, so only its message is refreshed on later calls.
        if (TextUtils.isEmpty(message)) {
            message = "Please wait...Loading data";
        }
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
        }
        // Skips showing while the activity is finishing, because showing a dialog on a closing
        // window can fail.
        if (isFinishing() == false) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /*Pass the Message to show in Progress Dialog Box, if empty message is passed then default String will be displayed
    * Pass boolean true or false to decide whether it is cancellable or not*/
    public void showProgressDialog(String message, boolean cancelable) {

        // The cancelable flag applies only when the dialog is created here. If a dialog from an
        // earlier call is still open, its existing cancelable setting is kept.
        if (TextUtils.isEmpty(message)) {
            message = "Please wait...Loading data";
        }
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
        }
        if (isFinishing() == false) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Updates the text of an already showing dialog. It does nothing when no dialog exists.
     */
    public void changeProgressDialogMessage(String message) {

        if (progressDialog != null) progressDialog.setMessage(message);

    }

    /**
     * Clears the reference after cancelling, so the next showProgressDialog builds a fresh dialog
     * with its own cancelable setting.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Maps the Volley error subclass to a short label. Any other VolleyError type leaves the
     * message null before it is passed to snackBar.
     */
    void showVolleyErrorSnackBar(VolleyError error, View.OnClickListener onClickListener) {

        String message = null;
        if (error instanceof NetworkError) {
            message = "Network Error";
        } else if (error instanceof ServerError) {
            message = "Server Error";
        } else if (error instanceof AuthFailureError) {
            message = "Authentication failure";
        } else if (error instanceof ParseError) {
            message = "Parsing error";
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut";
        }


        snackBar(message, onClickListener);

    }

    /**
     * A non-null listener gives an indefinite snackbar with a red "Try Again" action. A null
     * listener gives a short one with no action. Both use a dark grey background and yellow text.
     */
    public void snackBar(String text, View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE).setAction("Try Again", onClickListener);
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.DKGRAY);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);

            snackbar.show();
        } else {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.DKGRAY);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);

            snackbar.show();
        }

    }

    /**
     * Only the mobile and Wi-Fi networks are checked. A connecting network also counts as online.
     */
    public boolean checkInternet() {
        // get Connectivity Manager object to check connection
        connec = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check if wifi or mobile network is available or not. If any of them is
        // available or connected then it will return true, otherwise false;

        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only TYPE_MOBILE and TYPE_WIFI are queried. Either one in CONNECTED or CONNECTING state
        // returns true, and every other case, including both being null, returns false.
        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && (mobileInfo.getState() == NetworkInfo.State.CONNECTED || mobileInfo.getState() == NetworkInfo.State.CONNECTING))
                || (wifiInfo != null && (wifiInfo.getState() == NetworkInfo.State.CONNECTING
                || wifiInfo.getState() == NetworkInfo.State.CONNECTED))) {
            return true;
        } else if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.DISCONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.DISCONNECTED)) {


            return false;
        }
        return false;
    }

    public void sendErrorReportToServer(String tag, String errorMessage) {
        // No-op: errors are not reported to the server.
    }

    /**
     * Builds {"device_info": [...]} where each array element is a single-key object, for example
     * {"MODEL": Build.MODEL}. An empty object is appended as the last element. The "Version Code"
     * entry carries Build.VERSION.RELEASE.
     */
    private JSONObject getDeviceInfo() {
        JSONArray deviceInfo = new JSONArray();
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Keys pair with values by index, and the loop runs to values.length, so both arrays must
        // stay the same length (15 each).
        String[] keys = {"SERIAL", "MODEL", "ID", "Manufacture", "brand", "build_type", "user", "INCREMENTAL", "SDK",
                "BOARD", "HOST", "FINGERPRINT", "Version Code", "App Version", "App Name"};
        String[] values = {Build.SERIAL, Build.MODEL, Build.ID, Build.MANUFACTURER, Build.BRAND, Build.TYPE,
                Build.USER, Build.VERSION.INCREMENTAL, Build.VERSION.SDK,
                Build.BOARD, Build.HOST, Build.FINGERPRINT, Build.VERSION.RELEASE, pInfo.versionName, "Concord ERP"};
        for (int i = 0; i < values.length; i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json drops a key whose value is null, so a null build field produces an
                // empty object at that position instead of a missing element.
                jsonObject.put(keys[i], values[i]);
                deviceInfo.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        deviceInfo.put(jsonObject);

        jsonObject = new JSONObject();
        try {
            jsonObject.put("device_info", deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //Read text from file in Asset Folder
    public String readJSONFromAsset(String fileName) {
        // Sizes the buffer from available() and fills it with a single read, which assumes the
        // whole asset is available at once. The bytes are decoded as UTF-8, and a missing asset or
        // read error returns null.
        String json = null;
        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
