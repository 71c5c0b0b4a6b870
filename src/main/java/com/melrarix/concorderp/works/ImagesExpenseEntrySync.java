/*
 * Uploads expense attachment files listed on offline expense rows to the expense_entry endpoint,
 * one file per request, and trims each row's list as uploads succeed. Each row's file path holds a
 * JSON array of local paths. doWork walks that array, drops paths whose file is missing, and sends
 * the rest through uploadImages with the row's attachment ID and the user_id, token and client_id
 * read at construction. A path and its file are removed when the reply has res_code 1. The row is
 * then saved with its remaining paths, or deleted once none remain.
 */
package com.melrarix.concorderp.works;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build.VERSION_CODES;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melrarix.concorderp.beans.ExpenseEntryAcountDetails;
import com.melrarix.concorderp.database.OfflineEntries;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ImagesExpenseEntrySync extends Worker {

    private OfflineEntries offlineEntries;
    private final String api;
    private final String user_id;
    private final String token;
    private final String client_id;
    private SharedPreferences sharedPreferences;
    private SimpleDateFormat simpleDateFormat;

    public ImagesExpenseEntrySync(@NonNull Context context,
                                  @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        sharedPreferences = context.getSharedPreferences("MySharedpreferences",Context.MODE_PRIVATE);
        // The user_id, token and client_id are read once per worker instance, so a change in
        // preferences applies only to later runs.
        api = sharedPreferences.getString("main_url","")+"/app/api.php?s=expense_entry";
        user_id = sharedPreferences.getString("user_id","");
        token = sharedPreferences.getString("token","");
        client_id = sharedPreferences.getString("client_id","");
    }

    @NotNull
    @Override
    @RequiresApi(api = VERSION_CODES.KITKAT)
    public Result doWork() {


        List<ExpenseEntryAcountDetails> list = getOfflineDatabase().expenseEntryAccountDetailsDao().getAccountDetailsAttachmentData();

        if(list == null){
            Timber.i("attachment expense list null");
            return Result.success();
        }

        if(list.size() == 0){
            Timber.i("attachment expense size zero");
            return Result.success();
        }

        Timber.i("%s  records found", list.size());

        for(int i = 0; i<list.size(); i++){

            ExpenseEntryAcountDetails item = list.get(i);

            try{
                // getFilePath must hold a JSON array string. If it does not parse, the outer catch
                // skips the row and leaves it unchanged in the database.
                JSONArray array = new JSONArray(item.getFilePath());

                if(array.length() == 0){
                    getOfflineDatabase().expenseEntryAccountDetailsDao().delete(item);
                }

                for(int j = 0; j<array.length(); j++)
                {
                    File imagefile = new File(array.getString(j));
                    if (!imagefile.exists()) {
                        // Removing index j shifts later paths down by one, so j is stepped back to
                        // revisit the same index. For example, with [a, b] and a missing, a is
                        // removed, j becomes -1, and the loop's j++ lands on b at index 0.
                        array.remove(j--);
                        Timber.i("expense attachment  does not exists");
                        continue;
                    }

                    // A null or empty reply from a failed request keeps the path in the array, so
                    // it is retried on a later run.
                    String response = uploadImages(item.getAttachmentID(),imagefile);
                    Timber.i("response : %s", response);

                    if(response == null || TextUtils.isEmpty(response)){
                        continue;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any other code keeps the path. A reply without res_code throws, is
                        // caught below, and also keeps the path.
                        if(jsonObject.getInt("res_code") == 1) {

                            array.remove(j--);   // path removed from the list
                            boolean isDeleted = imagefile.delete();  // image file deleted

                            // The path is dropped even when the file delete fails.
                            Timber.i(isDeleted ? "attachment  Deleted" : "attachment  not deleted");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Timber.i("JSONException : %s", e.getMessage());
                    }
                }

                // The paths still to send are kept on the row; a row with none left is done.
                if (array.length() > 0) {
                    item.setFilePath(array.toString());
                    getOfflineDatabase().expenseEntryAccountDetailsDao().updateSingleItem(item);
                } else {
                    getOfflineDatabase().expenseEntryAccountDetailsDao().delete(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return Result.success();
    }





    /**
     * Posts one file as a multipart request carrying AttachmentID, user_id, token and ClientId.
     * The file is attached as file_to_upload[] only if it exists and is non-empty. Returns the
     * body text, or null on any error.
     */
    public String uploadImages(String AttachmentID,
                               File file) {


        String response = null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            // A retry count of 0 means each call sends the request at most once.
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpPost post = new HttpPost(api);

            MultipartEntity entity = new MultipartEntity();
            entity.addPart("AttachmentID", new StringBody(AttachmentID));
            entity.addPart("user_id", new StringBody(user_id));
            entity.addPart("token", new StringBody(token));
            entity.addPart("ClientId", new StringBody(client_id));


            if (file.exists()) {
                if (file.length() > 0) {
                    entity.addPart("file_to_upload[]", new FileBody(file));
                }
            }

            post.setEntity(entity);

            try {
                HttpResponse response1 = client.execute(post);
                HttpEntity resEntity = response1.getEntity();
                if (resEntity != null) {
                    response = "" + EntityUtils.toString(resEntity);
                }

            } catch (ClientProtocolException e) {
                Timber.i("ClientProtocolException:" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Timber.e("IOException:" + e.getMessage());
                e.printStackTrace();
            }

        } catch (Exception e) {
            Timber.e("Exception:%s", e.getMessage());
            e.printStackTrace();
        } finally {
            // Each call creates its own client, so its connection manager is shut down here
            // whether or not the request succeeded.
            client.getConnectionManager().shutdown();
        }


        return response;
    }


    private OfflineEntries getOfflineDatabase(){
        return OfflineEntries.getAppDatabase(getApplicationContext());
    }
}
