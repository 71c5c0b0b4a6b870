/*
 * Handles Firebase instance-ID token refreshes. Each new token is saved under "fcmtoken" in the
 * "FCMTOKEN" preferences and then broadcast inside the app as ACTION_REGISTRATION_COMPLETE, with
 * the token in the "fcmtoken" extra.
 */
package com.melrarix.concorderp.FirebaseNotificationsServices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.QueryDatabase;

public class FirebaseToken  extends FirebaseInstanceIdService{
    String mainUrl,userId;
    SharedPreferences sharedPreferences;
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (sharedPreferences==null) {
            sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        }
        // The token is stored before the broadcast, so a receiver that reads the preferences
        // instead of the extra already sees the new value.
        storeRegIdInPref(refreshedToken);
        QueryDatabase queryDatabase=new QueryDatabase(FirebaseToken.this);
        mainUrl=sharedPreferences.getString("main_url","");
        userId=sharedPreferences.getString("user_id","");

        // Notify UI that registration has completed
        Intent registrationComplete = new Intent("ACTION_REGISTRATION_COMPLETE");
        registrationComplete.putExtra("fcmtoken", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }


    private void sendRegistrationToServer() {
    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "FCMTOKEN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("fcmtoken", token);
        // commit writes synchronously and returns only after the save, so it finishes before
        // onTokenRefresh sends its broadcast.
        editor.commit();
    }
}
