/*
 * Collects a five-digit OTP through a hidden EditText fed by a custom keyboard, mirrors each digit
 * into five visible boxes, and posts the code to the server once the fifth digit arrives. The
 * login response passed as the "js" extra supplies the user id, token and pin status. On res_code
 * "1" those values go into the application object, an SQLite row and shared preferences, and the
 * user moves on to EnterCpin or GenerateCpin. The visible boxes hand focus back to the hidden
 * field, so all typing and deletion pass through it: onTextChanged redraws the boxes and onKey
 * handles delete.
 */
package com.melrarix.concorderp.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.KeyboardViewOTP;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.services.DownloadCompanyLogoService;
import com.melrarix.concorderp.sqlite_database.SQLiteDbHelper;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTP extends CommonBaseActivity implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener

{
    /**
     * hiddenPinEditText holds the real code; the five boxes only display one digit each.
     */
    EditText pinEditOne, pinEditTwo, pinEditThree, pinEditFour, pinEditFive, hiddenPinEditText;
    String mobileNumber;
    private String api;
    private String main_base_url,user,cid;
    private String token,token1;
    private String pin_status;
    private String IMEI;
    private String userid;
    JSONObject loginResponse;

    String tag= this.getClass().getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        pinEditOne = (EditText) findViewById(R.id.pinedittextone);
        pinEditTwo = (EditText) findViewById(R.id.pinedittexttwo);
        pinEditThree = (EditText) findViewById(R.id.pinedittextthree);
        pinEditFour = (EditText) findViewById(R.id.pinedittextfour);
        pinEditFive = (EditText) findViewById(R.id.pinedittextfive);
        hiddenPinEditText = (EditText) findViewById(R.id.hiddenedittext);
        // If the "js" extra doesn't parse, or a key is missing, userid, token and pin_status keep
        // whatever was set before the failure, which may be null.
        try {
            loginResponse=new JSONObject(getIntent().getStringExtra("js"));
            userid = loginResponse.getString("user_id");
            token = loginResponse.getString("token");
            pin_status=loginResponse.getString("pin_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        main_base_url = getIntent().getStringExtra("main_base_url");
        user = getIntent().getStringExtra("user");
        cid = getIntent().getStringExtra("cid");

        pinEditOne.setOnFocusChangeListener(this);
        pinEditTwo.setOnFocusChangeListener(this);
        pinEditThree.setOnFocusChangeListener(this);
        pinEditFour.setOnFocusChangeListener(this);
        pinEditFive.setOnFocusChangeListener(this);
        hiddenPinEditText.setOnKeyListener(this);
        pinEditOne.setOnKeyListener(this);
        pinEditTwo.setOnKeyListener(this);
        pinEditThree.setOnKeyListener(this);
        pinEditFour.setOnKeyListener(this);
        pinEditFive.setOnKeyListener(this);

        hiddenPinEditText.addTextChangedListener(this);
        hiddenPinEditText.requestFocus();
        mobileNumber = this.getIntent().getStringExtra("mobile_number");
        // The endpoint is built from the main_base_url extra, so that extra must be present before
        // verification.
        api = main_base_url + "/app/api.php?s=verify_login_otp";
        KeyboardViewOTP keyboardView = (KeyboardViewOTP) findViewById(R.id.keyboardview);
        keyboardView.setEditText(hiddenPinEditText);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any box that gains focus passes it straight back to the hidden field, so the user can't
        // type into a box directly.
        switch (v.getId()) {
            case R.id.pinedittextone:

                if (hasFocus)
                    setFocus(hiddenPinEditText);
                break;
            case R.id.pinedittexttwo:

                if (hasFocus)
                    setFocus(hiddenPinEditText);
                break;
            case R.id.pinedittextthree:

                if (hasFocus)
                    setFocus(hiddenPinEditText);
                break;
            case R.id.pinedittextfour:

                if (hasFocus)
                    setFocus(hiddenPinEditText);
                break;
            case R.id.pinedittextfive:

                if (hasFocus)
                    setFocus(hiddenPinEditText);
                break;
        }
    }

    /**
     * Returns early on null. The view is made focusable first, because requestFocus has no effect
     * on a view that can't take focus.
     */
    public static void setFocus(EditText editText) {
        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only a DEL key-down on the hidden field is handled. The box matching the current length
        // is cleared, then one character is trimmed. For "123", box three is cleared and the text
        // becomes "12", which runs onTextChanged with length 2. Returning true consumes the key,
        // so the EditText doesn't delete a second character.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (view.getId() == R.id.hiddenedittext) {
                if (i == KeyEvent.KEYCODE_DEL) {
                    if (hiddenPinEditText.getText().length() == 5)
                        pinEditFive.setText("");
                    else if (hiddenPinEditText.getText().length() == 4)
                        pinEditFour.setText("");
                    else if (hiddenPinEditText.getText().length() == 3)
                        pinEditThree.setText("");
                    else if (hiddenPinEditText.getText().length() == 2)
                        pinEditTwo.setText("");
                    else if (hiddenPinEditText.getText().length() == 1)
                        pinEditOne.setText("");
                    if (hiddenPinEditText.length() > 0)
                        hiddenPinEditText.setText(hiddenPinEditText.getText().subSequence(0, hiddenPinEditText.length() - 1));

                    return true;
                }

            }
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For length n, box n gets character n-1 and every later box is cleared; earlier boxes
        // keep the digits set as they were typed. Typing "4" then "7" fills box one with "4" and
        // then box two with "7". Reaching length 5 sends a request, and lengths above 5 match no
        // branch.
        if (s.length() == 0) {
            pinEditOne.setText("");
            pinEditTwo.setText("");
            pinEditThree.setText("");
            pinEditFour.setText("");
            pinEditFive.setText("");
        } else if (s.length() == 1) {
            pinEditOne.setText(String.valueOf(s.charAt(0)));
            pinEditTwo.setText("");
            pinEditThree.setText("");
            pinEditFour.setText("");
            pinEditFive.setText("");
        } else if (s.length() == 2) {
            pinEditTwo.setText(String.valueOf(s.charAt(1)));
            pinEditThree.setText("");
            pinEditFour.setText("");
            pinEditFive.setText("");
        } else if (s.length() == 3) {
            pinEditThree.setText(String.valueOf(s.charAt(2)));
            pinEditFour.setText("");
            pinEditFive.setText("");
        } else if (s.length() == 4) {
            pinEditFour.setText(String.valueOf(s.charAt(3)));
            pinEditFive.setText("");
        } else if (s.length() == 5) {
            pinEditFive.setText(String.valueOf(s.charAt(4)));
            verifyOTP();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void verifyOTP() {
        // Build.SERIAL is used when it is non-null, non-empty and not "unknown" or "Android".
        // Otherwise, only if IMEI is still empty, Build.FINGERPRINT is used. The final else pairs
        // with the nearest if, so the zero string applies only when the fingerprint is empty too.
        if (Build.SERIAL != null && !"unknown".equalsIgnoreCase(Build.SERIAL) && !"Android".equalsIgnoreCase(Build.SERIAL) && !TextUtils.isEmpty(Build.SERIAL))
            IMEI = Build.SERIAL;
        else if (IMEI == null || TextUtils.isEmpty(IMEI)) if (Build.FINGERPRINT != null && !TextUtils.isEmpty(Build.FINGERPRINT))
            IMEI = Build.FINGERPRINT;
        else
            IMEI = "00000000000";

        // The dialog is cancelled on each outcome: success, a failed res_code or JSON error, and a
        // network error.
        showProgressDialog("Please wait...Verifying OTP.");
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("user_id",userid);
        hashMap.put("token",token);
        hashMap.put("IMEI",IMEI);
        hashMap.put("otp",hiddenPinEditText.getText().toString());
        ConcordNetworkRequests concordNetworkRequests=new ConcordNetworkRequests(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    if (res_code.equalsIgnoreCase("1")) {
                            // A JSONException from saveData, such as a missing "logo" key, reaches
                            // the catch below, which shows the failure toast after
                            // saveDataToDatabase has already run.
                            saveData();
                    } else {
                        Toast.makeText(VerifyOTP.this, "OTP not verified",Toast.LENGTH_SHORT).show();
                    }
                     } catch (JSONException e) {
                     e.printStackTrace();
                    cancelProgressDialog();
                    Toast.makeText(VerifyOTP.this, "OTP not verified",Toast.LENGTH_SHORT).show();
                }
                System.out.println(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                Toast.makeText(VerifyOTP.this, "OTP not verified",Toast.LENGTH_SHORT).show();
            }
        });
        concordNetworkRequests.setmParams(hashMap);
        // Tagging with the class's simple name lets Volley cancel this screen's requests by tag.
        concordNetworkRequests.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    /**
     * The application object and database are written first, then shared preferences, then
     * navigation.
     */
    private void saveData() throws JSONException {
        saveDataToDatabase();
        SharedPreferences.Editor editor=getSharedPreferences().edit();
        editor.putString("logo_url",loginResponse.getString("logo"));
        editor.putString("user_id",userid);
        editor.putString("token",token);
        editor.putString("client_id",cid);
        editor.putString("main_url",main_base_url);
        editor.putString("pin_status",pin_status);
        editor.putString("username",user);

        // commit writes synchronously, so the preferences are stored before the next activity
        // starts.
        editor.commit();
        // pin_status "1" starts the logo download and opens EnterCpin. Any other value opens
        // GenerateCpin with the user id and base URL. Both paths finish this activity, so Back
        // doesn't return to OTP entry.
        if (pin_status.equals("1")) {
            Intent intentLogo=new Intent(this,DownloadCompanyLogoService.class);
            // The logo URL is the base URL followed by /upload_vchrdoc/ and the logo file name
            // from the login response.
            intentLogo.putExtra("logo_url",(main_base_url +"/upload_vchrdoc/" + loginResponse.getString("logo")));
            startService(intentLogo);
            startActivity(new Intent(VerifyOTP.this, EnterCpin.class));
            finish();
        } else {
            Intent generateCpinIntent = new Intent(this, GenerateCpin.class);
            generateCpinIntent.putExtra("user_id", userid);
            generateCpinIntent.putExtra("base_url", main_base_url);
            startActivity(generateCpinIntent);
            finish();
        }
    }

    /**
     * Each successful verification inserts one more row into permanentdata. The finally block
     * closes the helper even if the insert throws.
     */
    private void saveDataToDatabase() {
        ((MyApplicationClass)getApplication()).setToken(token);
        ((MyApplicationClass)getApplication()).setMain_url(main_base_url);
        ((MyApplicationClass)getApplication()).setUser_id(userid);
        ContentValues row=new ContentValues();
        row.put("url",main_base_url);
        row.put("userid",userid);
        row.put("clientid",cid);
        SQLiteDbHelper dbHelper = new SQLiteDbHelper(this);
        try {
            dbHelper.getWritableDatabase().insert("permanentdata",null,row);
        } finally {
            dbHelper.close();
        }
    }
}
