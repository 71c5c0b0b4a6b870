package com.melrarix.concorderp.utility_classes;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ExceptionReporter;
import com.melrarix.concorderp.activities.SplashScreen;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

/**
 * The Application: one Volley queue for every request, the session values that the login screens
 * set, and the crash screen (ExceptionReporter, which restarts at SplashScreen).
 */
public class MyApplicationClass extends Application {

    public static String connection_mode;
    private static MyApplicationClass instance;
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;
    private String main_url, token, user_id, mode, version_name, company_name, site_name, login_year;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CaocConfig.Builder.create()
                .errorActivity(ExceptionReporter.class)
                .restartActivity(SplashScreen.class)
                .apply();
        CustomActivityOnCrash.install(this);
    }

    public static synchronized MyApplicationClass getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public void setLogin_year(String login_year) {
        this.login_year = login_year;
    }
}
