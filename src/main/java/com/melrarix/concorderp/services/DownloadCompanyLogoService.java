package com.melrarix.concorderp.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Downloads the company logo from the "logo_url" extra and keeps it as cache/company_logo.png.
 * The file's path is stored in the preference "company_logo_path", from which the dashboards load
 * it. A download that fails or is not an image leaves the preference as it was.
 */
public class DownloadCompanyLogoService extends IntentService {

    public DownloadCompanyLogoService() {
        super("DownloadCompanyLogoService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("logo_url")))
            return;

        Bitmap logo = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(intent.getStringExtra("logo_url")).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream inputStream = connection.getInputStream()) {
                    logo = BitmapFactory.decodeStream(inputStream);
                }
            }
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        if (logo == null)
            return;

        // The logout in SplashScreen deletes this same file.
        File logoFile = new File(getCacheDir(), "company_logo.png");
        try (FileOutputStream outputStream = new FileOutputStream(logoFile)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            Timber.e(e);
            return;
        }
        getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE).edit()
                .putString("company_logo_path", logoFile.getAbsolutePath()).apply();
    }
}
