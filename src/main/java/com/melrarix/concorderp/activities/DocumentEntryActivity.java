/*
 * Reads a scanned barcode whose display value is JSON and keeps its "code" as the upload id.
 * Depending on the "multiple" and "doc_type" fields, it either opens a front-camera capture screen
 * or hands the id to a multi-document screen. When the capture returns a file path, the photo is
 * previewed and an AsyncTask posts it, with the stored user id and token, to the upload endpoint,
 * then toasts the server's reply. insertId and file are shared state: the barcode callback sets
 * the first, the result handler the second, and the background upload reads both.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentEntryActivity extends CommonBaseActivity {

    private static final int BARCODE_READER_REQUEST_CODE = 200;

    private static final int SCAN_BARCODE = 200;
    private String user_id, token, main_url;
    private JSONArray doctype;
    /**
     * Request code that onActivityResult matches to recognise the camera capture result.
     */
    private static final int CAPTURE_IMAGE = 100;
    private File file;
    String insertId;
    HashMap<String, ArrayList<String>> documentsByType;
    ImageView scanCodeView, documentPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_entry);
        documentsByType = new HashMap<>();
        // Read once per onCreate, so preference changes made later are not seen by this instance.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        scanCodeView = findViewById(R.id.scan_code);
        documentPreview = findViewById(R.id.doc);
    }

    /**
     * Blocks on the network, so it is only called from MyAsyncTask.doInBackground. It returns the
     * response body, or "" when the response has no entity or any exception is thrown along the
     * way.
     */
    public String uploadImages() {
        String res = "";
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(main_url + "/app/api.php?s=upload_doc");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("insert_id", new StringBody(insertId));
            entity.addPart("user_id", new StringBody(user_id));
            entity.addPart("token", new StringBody(token));
            // A missing or empty file still sends the request, just without the "doc[]" part.
            if (file != null && file.length() > 0) {
                entity.addPart("doc[]", new FileBody(file));
            }
            httpPost.setEntity(entity);
            try {
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    res += EntityUtils.toString(resEntity);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Malformed JSON, or a missing "code" or "doc_type", lands in the catch, so nothing is
     * launched. For {"code":"42","multiple":"0","doc_type":"0"} the capture screen opens. For
     * {"code":"42","multiple":"1","doc_type":"1"} MultipleDocQrCode opens with insert_id 42.
     */
    public void barcodeDetected(Barcode barcode) {
        try {
            JSONObject result = new JSONObject(barcode.displayValue);
            insertId = result.getString("code");

            if (result.has("multiple") && result.getString("multiple").equalsIgnoreCase("0")
                    && result.getString("doc_type").equalsIgnoreCase("0")) {
                Intent in = new Intent(this, CaptureImageActivity.class);
                in.putExtra("CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                startActivityForResult(in, CAPTURE_IMAGE);
            }
            // This branch only checks that "multiple" is present, not its value, so doc_type "1"
            // wins whatever "multiple" holds.
            if (result.has("multiple") && result.getString("doc_type").equalsIgnoreCase("1")) {
                Intent intent = new Intent(this, MultipleDocQrCode.class);
                intent.putExtra("insert_id", insertId);
                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture leaves file untouched and starts no upload.
        if (requestCode == CAPTURE_IMAGE) {
            if (resultCode == RESULT_OK) {
                file = new File(data.getStringExtra("file_path"));
                // The preview needs an existing, non-empty file, but the upload below starts
                // either way, and uploadImages then drops the file part.
                if (file.exists() && file.length() > 0) {
                    Picasso.with(DocumentEntryActivity.this)
                            .load(file)
                            .into(documentPreview);
                }
                new MyAsyncTask().execute();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows a progress dialog on the UI thread, runs uploadImages off it, then dismisses the
     * dialog and reports the result. As an inner class it holds a reference to the activity.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadImages();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            cancelProgressDialog();
            // uploadImages returns "" on failure, which makes the JSONObject constructor throw, so
            // the failure toast is shown.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // res_msg is read before the switch, so a reply lacking it reaches the failure
                    // toast even when res_code is "1".
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // "1" shows a fixed success message, while "3" and "0" show the server's
                    // res_msg. Any other code shows nothing.
                    switch (res_code) {
                        case "1":
                            Toast.makeText(DocumentEntryActivity.this, "Document uploaded successfully", Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(DocumentEntryActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "0":
                            Toast.makeText(DocumentEntryActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Toast.makeText(DocumentEntryActivity.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
