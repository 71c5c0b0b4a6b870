/*
 * Lists the languages from the bundled language_list.json asset. When one is tapped, it saves that
 * language's code under "language_code", applies it as the locale and restarts the app from
 * SplashScreen.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.LanguageRecyclerviewAdapter;
import com.melrarix.concorderp.interfaces.RvItemClicked;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLanguageActivity extends CommonBaseActivity {

    private String mainUrl;
    RecyclerView languageList;
    LanguageRecyclerviewAdapter languageAdapter;
    String nextActivityName;
    Configuration localeConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        mainUrl = getSharedPreferences().getString("main_url","");
        nextActivityName = getIntent().getStringExtra("next_activity_name");
        languageAdapter = new LanguageRecyclerviewAdapter(this, new RvItemClicked() {
            @Override
            public void itemClicked(Object item) {
                // The adapter hands back the language code as the clicked item, and the cast fails
                // for any other type.
                String languageCode = (String)item;
                getSharedPreferences().edit().putString("language_code",languageCode).apply();
                // Copies the current configuration so that only the locale changes, then applies
                // it to this activity's Resources.
                localeConfiguration = new Configuration(getResources().getConfiguration());
                localeConfiguration.locale = new Locale(languageCode);
                getResources().updateConfiguration(localeConfiguration,getResources().getDisplayMetrics());

                Intent intent = new Intent(ChooseLanguageActivity.this,SplashScreen.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so screens
                // are recreated under the new locale.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        languageList = findViewById(R.id.language_list);
        languageList.setLayoutManager(layoutManager);
        languageList.setAdapter(languageAdapter);
        try {
            // A parse failure is only printed, and the list keeps whatever the adapter held at
            // creation.
            JSONObject object = new JSONObject(readJSONFromAsset("language_list.json"));


            JSONArray jsonArray = object.getJSONArray("languages");
            languageAdapter.updateList(jsonArray);

        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }
}
