package com.melrarix.concorderp.utility_classes;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ExceptionReporter;
import com.melrarix.concorderp.activities.SplashScreen;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import java.util.Locale;

/**
 * The Application: one Volley queue for every request, the session values that the login screens
 * set, the crash screen (ExceptionReporter, which restarts at SplashScreen) and the language chosen
 * in ChooseLanguageActivity ("language_code"), applied to every screen as it is created.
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
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                String languageCode = getSharedPreferences().getString("language_code", "");
                if (!TextUtils.isEmpty(languageCode)) {
                    Configuration localeConfiguration = new Configuration(activity.getResources().getConfiguration());
                    localeConfiguration.locale = new Locale(languageCode);
                    activity.getResources().updateConfiguration(localeConfiguration, activity.getResources().getDisplayMetrics());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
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
