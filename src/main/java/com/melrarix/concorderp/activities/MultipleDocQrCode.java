/*
 * Lets the user gather several files, from camera captures or content picked through the system
 * chooser, into a deletable list and send them to an upload service in one request. Both the
 * speed-dial menu and the attachments layout's callbacks launch pickers with request code 100
 * (camera) or 200 (chooser), and onActivityResult turns each result into a File added to the
 * layout. listchanged keeps the upload button and the empty-state text in step with documentFiles
 * after each add or delete. Pressing upload starts the service with the list and the stored
 * credentials, and the dialog's Ok closes the screen.
 */
package com.melrarix.concorderp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.MultipleAttachmentsLayout;
import com.melrarix.concorderp.services.CommonImageUploadIntentService;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MultipleDocQrCode extends CommonBaseActivity implements MultipleAttachmentsLayout.DeleteImageEvent, MultipleAttachmentsLayout.EventListener {
    MultipleAttachmentsLayout attachmentsLayout;
    FabSpeedDial speedDial;
    FloatingActionButton uploadFab;
    /**
     * The list handed to attachmentsLayout through updateImages, then read by listchanged for its
     * size, indexed by onImageDeleted and sent whole as the "docs" extra on upload.
     */
    ArrayList<File> documentFiles;
    TextView noDocumentsText;
    View overlay;
    /**
     * Record id from the launching intent's "insert_id" extra, forwarded to the upload service as
     * "id".
     */
    String insertId;
    String userId;
    String token;
    String mainUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_doc_qr_code);

        // The server base URL, user id and token come from shared preferences and are only read
        // here, so uploadDocs sends whatever values were stored when the screen opened.
        insertId = getIntent().getStringExtra("insert_id");
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        attachmentsLayout = findViewById(R.id.multiple_attachments_layout);
        speedDial = findViewById(R.id.fabSpeedDial);
        uploadFab = findViewById(R.id.fab_upload);
        noDocumentsText = findViewById(R.id.no_documents_attached);
        overlay = findViewById(R.id.overlay);

        // The overlay is shown while the menu is open and hidden again on both a selection and a
        // close, so it never stays up after the menu goes away.
        speedDial.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                overlay.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                overlay.setVisibility(View.GONE);
                switch (menuItem.getItemId()){
                    case R.id.camera:
                        Intent intent = new Intent(MultipleDocQrCode.this, CaptureImageActivity.class);
                        intent.putExtra("CAMERA_FACING", 1);
                        startActivityForResult(intent, 100);
                        break;
                    case R.id.gallery:
                        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Gallery and docs open the same any-type chooser under request 200, so
                        // onActivityResult handles their results alike.
                        pickImageIntent.setType("*/*");

                        startActivityForResult(pickImageIntent, 200);
                        break;
                    case R.id.docs:
                        Intent pickPdfIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickPdfIntent.setType("*/*");
                        startActivityForResult(pickPdfIntent, 200);
                }
                return true;
            }

            @Override
            public void onMenuClosed() {
                overlay.setVisibility(View.GONE);
            }
        });

        uploadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and uploadDocs runs at once, so the upload starts
                // before Ok is pressed; the dialog cannot be cancelled, which leaves Ok, and thus
                // finish(), as its only way out.
                new AlertDialog.Builder(MultipleDocQrCode.this)
                        .setTitle("Documents are Uploading in Background")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
                uploadDocs();
            }
        });

        // listchanged is not called here, so the first visibility of the upload button and the
        // empty text comes from the layout file until the first add or delete.
        documentFiles = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager((this));
        attachmentsLayout.setLayoutManager(linearLayoutManager);
        attachmentsLayout.setView_type(1);
        attachmentsLayout.allowToDelete(true);
        attachmentsLayout.setMultiple(true);
        attachmentsLayout.setEventListener(this, this);
        attachmentsLayout.setBackgroundColor(getResources().getColor(R.color.black));
        attachmentsLayout.updateImages(documentFiles);
    }

    /**
     * Packs the endpoint URL (base URL plus the upload_doc path), record id, token, user id, a
     * multipledocs flag and the file list into one intent; as a started service it keeps running
     * after finish() closes this screen.
     */
    private void uploadDocs(){
        Intent intent = new Intent(this, CommonImageUploadIntentService.class);
        intent.putExtra("url", mainUrl + "/app/api.php?s=upload_doc");
        intent.putExtra("id", insertId);
        intent.putExtra("token", token);
        intent.putExtra("user_id", userId);
        intent.putExtra("multipledocs", true);
        intent.putExtra("docs", documentFiles);
        startService(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an intent are ignored without any message.
        if (resultCode == RESULT_OK) {
            if (data == null)
                return;
            // The capture screen returns its result as a "file_path" string extra rather than a
            // Uri, and the file is added only if it still exists on disk.
            if (requestCode == 100) {
                if (data.getStringExtra("file_path") == null) {
                    Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(data.getStringExtra("file_path"));
                if (file.exists()) {
                    if (attachmentsLayout != null) {
                        attachmentsLayout.addDoc(file);
                        listchanged();
                    }
                } else {
                    Toast.makeText(this, "File does not exists", Toast.LENGTH_SHORT).show();
                }
            }
            if (requestCode == 200) {
                // The chooser result is a content Uri turned into a file-system path; a null path,
                // which the helper can return, only shows a toast.
                String path = ConvertUriToFilePath.getPathFromURI(this, data.getData());
                if (path != null) {
                    File file = new File(path);
                    // Picked images are resized and written as a JPEG copy, under the same name,
                    // in the cache directory
                    if (path.endsWith("jpg") | path.endsWith("png") | path.endsWith("jpeg")) {
                        try {
                            Bitmap bitmap = decodeAndResizeFile(file);
                            if(bitmap != null){
                                // Each resized copy goes in its own cache subfolder named by the
                                // current time in milliseconds, so two picks sharing a file name
                                // (say two "scan.jpg" files from different folders) do not
                                // overwrite each other.
                                File resized = new File(getCacheDir(), System.currentTimeMillis() + "/" + file.getName());
                                resized.getParentFile().mkdirs();
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resized));
                                // Quality 100 keeps full JPEG quality; only the decoded size can
                                // shrink the file.
                                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.close();
                                // If compress reports failure, or an IOException is thrown on the
                                // way, file still points at the original pick, which is then added
                                // unchanged.
                                if (written) {
                                    file = resized;
                                }
                            }
                            else {
                                Toast.makeText(this, "File not found on ur System. Please clear cache", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Non-image picks reach here without processing and are added as they are,
                    // provided the path exists.
                    if (file.exists()) {
                        attachmentsLayout.addDoc(file);
                        listchanged();
                    }
                } else {
                    Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Null and empty lists both hide the upload button and show the "no documents" text; any other
     * size shows the button and hides the text.
     */
    private void listchanged() {
        if (documentFiles == null) {
            uploadFab.setVisibility(View.GONE);
            noDocumentsText.setVisibility(View.VISIBLE);
        } else if (documentFiles.size() == 0) {
            uploadFab.setVisibility(View.GONE);
            noDocumentsText.setVisibility(View.VISIBLE);
        } else if (documentFiles.size() >= 0) {
            uploadFab.setVisibility(View.VISIBLE);
            noDocumentsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageDeleted(int pos) {
        if (documentFiles != null) {
            documentFiles.remove(pos);
            attachmentsLayout.getAdapter().notifyItemRemoved(pos);
            listchanged();
        }
    }

    @Override
    public void callCameraActivity() {
        Intent intent = new Intent(this, CaptureImageActivity.class);
        intent.putExtra("CAMERA_FACING", 1);
        startActivityForResult(intent, 100);
    }

    @Override
    public void callDocs() {
        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickImageIntent.setType("*/*");
        startActivityForResult(pickImageIntent, 200);
    }
}
