/*
 * Uploads the photos of offline attendance punches stored in the local database to an upload URL
 * kept in shared preferences, then removes each sent image and its row according to the row's
 * back_blaze_setting. doWork reads the pending rows, deletes rows whose image file is gone, and
 * hands each file to the private four-argument uploadImages. That method posts the raw file bytes
 * with the authorization token, the remote file name and the file's SHA-1 hex digest as headers.
 * The upload URL and token are read from the preferences file on every loop pass, so they must be
 * stored there before the work runs. A failed upload leaves both the file and the row in place for
 * a later run.
 */
package com.melrarix.concorderp.works;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build.VERSION_CODES;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;
import com.melrarix.concorderp.database.OfflineEntries;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ImagesAttendanceSyncBackBlaze extends Worker {

    private OfflineEntries offlineEntries;
    private final String api;
    private SharedPreferences sharedPreferences;
    private SimpleDateFormat simpleDateFormat;

    public ImagesAttendanceSyncBackBlaze(@NonNull Context context,
                                         @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // All values this worker reads (main_url, authorizationToken, uploadUrl) come from this
        // one private preferences file.
        sharedPreferences = context.getSharedPreferences("MySharedpreferences",Context.MODE_PRIVATE);
        api = sharedPreferences.getString("main_url","")+"/app/offline_hrm_attend_punch.php";
    }

    @Override
    @RequiresApi(api = VERSION_CODES.KITKAT)
    @NotNull
    public Result doWork() {
        Timber.i("called doWork");

        // Which rows qualify for image upload is decided by the DAO query, not here.
        List<SelfAttendanceOfflineEntry> list = getOfflineDatabase().selfAttendanceDao().getListForImageData();

        if(list == null){
            Timber.i("image Attendance list null");
            return  Result.success();
        }

        if(list.size() == 0){
            Timber.i("image Attendance list size zero");
            return  Result.success();
        }

        Timber.i("%s  records found", list.size());

        for(int i=0;i<list.size();i++) {


            SelfAttendanceOfflineEntry selfAttendanceOfflineEntry = list.get(i);

            Timber.i("selfAttendanceOfflineEntry : %s", selfAttendanceOfflineEntry);

            // A row with setting "0" ends the whole run, not only this row: rows already handled
            // keep their outcome, and every row after it is left untouched until the next run.
            if(selfAttendanceOfflineEntry.getBack_blaze_setting().equalsIgnoreCase("0")){
                Timber.i("Backblaze setting 0 returning...");
                return  Result.success();
            }

            File imagefile = new File(selfAttendanceOfflineEntry.getImage_path());

            // A row whose image is gone can never be uploaded, so the row is deleted and the loop
            // moves on. Only the file's existence is checked here, not its size.
            if (!imagefile.exists()) {
                Timber.i("Attendance Image does not exists");

                getOfflineDatabase().selfAttendanceDao().delete(selfAttendanceOfflineEntry);
                continue;
            }

            // The map is rebuilt for each row, but the upload method reads only its Authorization
            // entry.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", sharedPreferences.getString("authorizationToken", ""));

            String response = null;

            try {
                // The HashMap argument selects the four-argument overload. The remote name is
                // built from the punch id, so id 42 becomes attend_punch_42.jpg. If the file
                // cannot be read, the exception lands below and response stays null.
                response = uploadImages(sharedPreferences.getString("uploadUrl",""),headers,imagefile.getAbsolutePath(),"attend_punch_"+selfAttendanceOfflineEntry.getPunch_app_id()+".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Null comes from an exception thrown out of uploadImages. Empty text comes from a
            // failure caught inside it, since it starts from "" and swallows its own request
            // errors. In both cases the file and the row are kept.
            if(response == null || TextUtils.isEmpty(response)){
                Timber.i("Empty or null response");
                continue;
            }

            try {
                Timber.i("response : %s", response.replace("\n", ""));
                // Any body that parses as a JSON object counts as a successful upload; none of its
                // fields are inspected.
                JSONObject jsonObject = new JSONObject(response);
                // With setting "1", the file and the row are removed as soon as the upload
                // succeeds. The row is deleted even when the file delete fails.
                if(selfAttendanceOfflineEntry.getBack_blaze_setting().equalsIgnoreCase("1")) { // backblaze setting 1
                    boolean isDeleted = imagefile.delete();
                    Timber.i(isDeleted ? "Attendance Image Deleted" : "Attendance Image not deleted");
                    getOfflineDatabase().selfAttendanceDao().delete(selfAttendanceOfflineEntry);
                }else if(selfAttendanceOfflineEntry.getBack_blaze_setting().equalsIgnoreCase("2")) {   // backblaze setting 2
                    // With setting "2", cleanup waits until server_image_sent is 1; until then the
                    // file and the row both stay. Any setting other than "1" or "2" deletes
                    // nothing.
                    if(selfAttendanceOfflineEntry.getServer_image_sent() == 1) {
                        boolean isDeleted = imagefile.delete();
                        Timber.i(isDeleted ? "Attendance Image Deleted" : "Attendance Image not deleted");
                        getOfflineDatabase().selfAttendanceDao().delete(selfAttendanceOfflineEntry);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // This is a fallback for a body that is not valid JSON. It matches only when this
                // exact text, tab separators included, appears in the body. Here the image file
                // and the row are both removed.
                if(response.contains("{\t\"res_code\": 1,\t\"res_msg\": \"done\"}")){
                    boolean isDeleted = imagefile.delete();
                    Timber.i(isDeleted ? "Attendance Image Deleted" : "Attendance Image not deleted");
                    getOfflineDatabase().selfAttendanceDao().delete(selfAttendanceOfflineEntry);
                }
                Timber.i("JSONException : %s", e.getMessage());
            }
        }
        return Result.success();
    }

    /**
     * Created lazily on first call and then reused by this worker instance, with the pattern
     * dd/MM/yyyy HH:mm:ss in the device locale.
     */
    public SimpleDateFormat getDateFormat() {
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        }
        return simpleDateFormat;
    }
    /**
     * Builds a multipart POST with punch_app_id and user_id fields. When filePath is given, it
     * first rewrites that file with a watermark reading serial::time. The file is attached as
     * file_name only if it exists and is non-empty. Returns the body text, or null if any step
     * fails, since every exception is caught here.
     */
    public String uploadImages(String url,
                               String punch_app_id,
                               String filePath, String time,String userId,String punchAppId,String serial) {

        Timber.i("uploadImages : url,"+punch_app_id+","+filePath+","+time+","+userId+","+punchAppId+","+serial);


        String response = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);

            MultipartEntity entity = new MultipartEntity();

            entity.addPart("punch_app_id", new StringBody(punch_app_id));
            entity.addPart("user_id", new StringBody(userId));

            if (filePath != null) {
                File fileToSend = new File(filePath);

                Bitmap bitmap = mark(filePath,serial + "::" + time);

                // The watermarked bitmap overwrites the source file as a quality-100 JPEG, so each
                // call stamps the text onto the file again.
                OutputStream stream = new BufferedOutputStream(new FileOutputStream(fileToSend));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();

                if (fileToSend.exists()) {
                    if (fileToSend.length() > 0) {
                        entity.addPart("file_name", new FileBody(fileToSend));
                    }
                }
            }

            post.setEntity(entity);

            try {
                HttpResponse response1 = client.execute(post);
                HttpEntity resEntity = response1.getEntity();
                if (resEntity != null) {
                    // Prefixing "" makes the stored result a String even for an empty body.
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
        }


        return response;
    }


    /**
     * Decodes the image at src, draws it onto a new bitmap of the same size and config, and writes
     * the text over it. The text is white, 18 pixels, with a black shadow of radius 7, starting at
     * x=10 with its baseline at y=18, so it sits along the top-left edge.
     */
    public Bitmap mark(String src, String watermark
    ) {

        Bitmap background = BitmapFactory.decodeFile(src);
        int w = background.getWidth();
        int h = background.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, background.getConfig());

        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(background, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(18);
        paint.setAntiAlias(true);
        paint.setShadowLayer(7, 0, 0, Color.BLACK);
        canvas.drawText(watermark, 10, 0 + paint.getTextSize(), paint);

        return result;
    }


    private OfflineEntries getOfflineDatabase(){
        return OfflineEntries.getAppDatabase(getApplicationContext());
    }

    /**
     * Loads the whole file into memory in 4096-byte chunks. Errors while opening or reading
     * propagate to the caller, while errors while closing are ignored.
     */
    public byte[] read(File file) throws IOException {

        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        return ous.toByteArray();
    }

    /**
     * Reads the full file before connecting, so a missing or unreadable file throws out of this
     * method instead of producing the empty-string result.
     */
    @RequiresApi(api = VERSION_CODES.KITKAT)
    private String uploadImages(String url, HashMap<String, String> headers, String uploadFile, String fileName) throws Exception {

        String response = "";
        File file = new File(uploadFile);
        String authorizationToken = headers.get("Authorization");

        byte[] contents = read(file);

        Timber.i("File name:%s",fileName);

        HttpURLConnection connection = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Authorization", authorizationToken);
            // The declared length comes from file.length() while the body comes from the bytes
            // read earlier, so the two agree only while the file is unchanged between those steps.
            connection.setRequestProperty("Content-Length", String.valueOf(file.length()));
            connection.setRequestProperty("Content-Type", "b2/x-auto");
            connection.setRequestProperty("X-Bz-File-Name",fileName );
            // The digest is computed by a second full pass over the file, made by sha1.
            connection.setRequestProperty("X-Bz-Content-Sha1", sha1(file));

            // Send the file contents as the request body.
            connection.setDoOutput(true);

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

            dos.write(contents);

            // Calling getInputStream sends the request and waits for the reply. For an HTTP error
            // status it throws an IOException, which is caught below, so response stays "" and no
            // error body is returned.
            InputStream is = connection.getInputStream();

            response = myInputStreamReader(is);

            System.out.println(response);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return response;
    }

    /**
     * Reads one char at a time using the platform default charset until end of stream, then closes
     * the reader and with it the stream. An empty body yields "".
     */
    public String myInputStreamReader(InputStream in) throws IOException{
        InputStreamReader isReader = new InputStreamReader(in);
        StringBuilder sb = new StringBuilder();
        int h = isReader.read();
        while (h != -1)
        {
            sb.append((char)h);
            h = isReader.read();
        }
        isReader.close();
        return sb.toString();
    }
    /**
     * Streams the file through the digest in 1024-byte blocks, then formats each digest byte as
     * two lowercase hex digits, giving 40 characters. Negative bytes print as two digits too, for
     * example -1 as ff.
     */
    @RequiresApi(api = VERSION_CODES.KITKAT)
    public static String sha1(File file) throws NoSuchAlgorithmException, IOException {
        try (InputStream fis = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[1024];
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            int numRead = 0;
            while ((numRead = fis.read(buffer)) != -1) {
                sha1.update(buffer, 0, numRead);
            }
            try (Formatter formatter = new Formatter()) {
                for (byte b : sha1.digest()) {
                    formatter.format("%02x", b);
                }
                return formatter.toString();
            }
        }
    }

}
