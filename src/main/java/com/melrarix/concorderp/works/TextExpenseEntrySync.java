package com.melrarix.concorderp.works;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melrarix.concorderp.beans.ExpenseEntryAcountDetails;
import com.melrarix.concorderp.database.OfflineEntries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * First half of the expense sync: sends each stored account line that has no AttachmentID yet
 * under its expense entry (seid). On res_code 1 the line id the server returns (sedid) is stored
 * as the row's AttachmentID, and ImagesExpenseEntrySync then uploads the line's files under it.
 * Lines that fail stay as they are for the next run.
 */
public class TextExpenseEntrySync extends Worker {

    private final String api;
    private final String user_id;
    private final String token;
    private final String client_id;
    private SharedPreferences sharedPreferences;

    public TextExpenseEntrySync(@NonNull Context context,
                                @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        sharedPreferences = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
        api = sharedPreferences.getString("main_url", "") + "/app/api.php?s=expense_entry_detail";
        user_id = sharedPreferences.getString("user_id", "");
        token = sharedPreferences.getString("token", "");
        client_id = sharedPreferences.getString("client_id", "");
    }

    @NotNull
    @Override
    public Result doWork() {
        List<ExpenseEntryAcountDetails> list = getOfflineDatabase().expenseEntryAccountDetailsDao().getAccountDetailsTextData();
        Timber.i("%s  expense lines found", list.size());
        for (ExpenseEntryAcountDetails item : list) {
            String sedid = sendLine(item);
            if (sedid != null) {
                item.setAttachmentID(sedid);
                getOfflineDatabase().expenseEntryAccountDetailsDao().updateSingleItem(item);
            }
        }
        return Result.success();
    }

    /**
     * Returns the new line's sedid, or null when the post fails or res_code is not 1.
     */
    private String sendLine(ExpenseEntryAcountDetails item) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("seid", item.seid));
        pairs.add(new BasicNameValuePair("site_id", item.site_id));
        pairs.add(new BasicNameValuePair("account_id", item.account_id));
        pairs.add(new BasicNameValuePair("expenseAmount", item.expenseAmount));
        pairs.add(new BasicNameValuePair("Remarks", item.Remarks != null ? item.Remarks : ""));
        pairs.add(new BasicNameValuePair("user_id", user_id));
        pairs.add(new BasicNameValuePair("token", token));
        pairs.add(new BasicNameValuePair("ClientId", client_id));
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(api);
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = client.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String body = EntityUtils.toString(entity);
            Timber.i("response : %s", body);
            JSONObject jsonObject = new JSONObject(body);
            if ("1".equals(jsonObject.optString("res_code")) && jsonObject.has("sedid"))
                return jsonObject.getString("sedid");
        } catch (IOException | JSONException | RuntimeException e) {
            Timber.e(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    private OfflineEntries getOfflineDatabase() {
        return OfflineEntries.getAppDatabase(getApplicationContext());
    }
}
