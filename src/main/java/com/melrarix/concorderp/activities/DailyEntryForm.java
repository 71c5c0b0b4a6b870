/*
 * Collects a daily entry of counts and dimensions, multiplies them into an actual quantity, and
 * attaches photos taken with the camera or picked from the gallery as thumbnails. onCreate binds
 * the views and registers the activity as text watcher on the five numeric inputs, so every edit
 * reruns calculate, which rewrites the actual quantity field; the Add/Less spinner then adds or
 * strips a leading minus on that field. For photos, onClick shows a chooser, creates a fresh
 * thumbnailImage and launches another activity; onActivityResult decodes the returned image,
 * records its path, inserts the thumbnail into mainLayout and swaps the prompt views. The
 * thumbnail must be created in onClick before the result arrives, and imageIndex and viewCount
 * advance together on each added image.
 */
package com.melrarix.concorderp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.Imagelist;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own text watcher for the five dimension inputs, its own click listener for
 * the two camera labels, and its own touch listener for the back icon.
 */
public class DailyEntryForm extends CommonBaseActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener {
    CustomLayoutForTouch belowLayer, taskAndLocationLayer;
    ToggleButton downArrow;
    ImageView backIcon;
    TextView cameraText, cameraText2, imageText, imageText2, hintText;
    EditText numbersInput, lengthInput, breadthInput, depthInput, densityInput, actualQtyInput;
    Spinner addLessSpinner;
    LinearLayout mainLayout;
    Imagelist currentImage;
    ImageView prescriptionImage;
    ImageView thumbnailImage;
    /**
     * Request code for the gallery pick; onActivityResult compares against it and REQUEST_CAMERA,
     * so the two must stay distinct.
     */
    private int RESULT_LOAD_IMG = 1;
    private int REQUEST_CAMERA = 2;
    /**
     * Base64 JPEG of the most recently added image, overwritten on each new image.
     */
    String encodedImage;
    Uri cameraImageUri;
    /**
     * Request code of the storage permission request
     */
    private static final int REQUEST_PHONE_STATE = 100;
    /**
     * String returned by MediaStore.Images.Media.insertImage in getImageUri, kept from the latest
     * camera photo.
     */
    String insertedImageUri;
    /**
     * Tag for each thumbnail and index stored in its Imagelist entry; it rises by one only after
     * an image is recorded, so the first image gets 0 and the second gets 1.
     */
    int imageIndex = 0;
    /**
     * Position at which the next thumbnail is added to the main layout
     */
    int viewCount = 0;

    /**
     * Images upload as a prescription image
     */
    ArrayList<Imagelist> imageList = new ArrayList<>();
    /**
     * Holds the same paths as imageList in the same order; its toString form is copied into
     * imagesText after each addition.
     */
    ArrayList<String> imagePathList = new ArrayList<>();
    /**
     * Path of the latest image; after any result, a non-null value shows the second camera label
     * instead of the first prompt, and it stays set even if a later pick is cancelled.
     */
    String imagePath;
    String imagesText;
    /**
     * Boxed so null means never parsed; a failed parse leaves the previous value in place.
     */
    Double lengthValue, breadthValue, depthValue, densityValue, numbersValue, defaultFactor = 1.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_entry_form);
        // Asks for external storage write access as soon as the screen opens, before any photo is
        // chosen.
        checkForPhoneStatePermission();

        mainLayout = (LinearLayout) findViewById(R.id.main);
        taskAndLocationLayer = (CustomLayoutForTouch) findViewById(R.id.task_and_location_layer);
        belowLayer = (CustomLayoutForTouch) findViewById(R.id.below);

        downArrow = (ToggleButton) findViewById(R.id.down_arrow);
        cameraText = (TextView) findViewById(R.id.txt_camera);
        cameraText2 = (TextView) findViewById(R.id.txt_camera2);
        imageText = (TextView) findViewById(R.id.imgtxt);
        imageText2 = (TextView) findViewById(R.id.imgtxt2);
        hintText = (TextView) findViewById(R.id.txt_hint);

        numbersInput = (EditText) findViewById(R.id.numbers);
        lengthInput = (EditText) findViewById(R.id.xlength);
        breadthInput = (EditText) findViewById(R.id.breadth);
        depthInput = (EditText) findViewById(R.id.depth);
        densityInput = (EditText) findViewById(R.id.density);
        actualQtyInput = (EditText) findViewById(R.id.actual_qty);
        addLessSpinner = (Spinner) findViewById(R.id.add_less);
        prescriptionImage = (ImageView) findViewById(R.id.img_prescription);
        backIcon = (ImageView) findViewById(R.id.backicon);

        cameraText.setOnClickListener(this);
        cameraText2.setOnClickListener(this);
        backIcon.setOnTouchListener(this);
        // Tapping the lower layer flips the toggle and the layer visibility together on ACTION_UP;
        // returning true for every event also consumes ACTION_DOWN, which is what lets the later
        // ACTION_UP reach this listener.
        belowLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!downArrow.isChecked()) {
                        downArrow.setChecked(true);
                        taskAndLocationLayer.setVisibility(View.VISIBLE);
                    } else if (downArrow.isChecked()) {
                        downArrow.setChecked(false);
                        taskAndLocationLayer.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });

        // Show or hide the task and location layer with the toggle
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downArrow.isChecked()) {
                    taskAndLocationLayer.setVisibility(View.VISIBLE);
                } else {
                    taskAndLocationLayer.setVisibility(View.GONE);
                }
            }
        });

        // Less prefixes a minus to the current actual quantity text, for example "12.0" becomes
        // "-12.0"; Add strips a leading minus, turning "-12.0" back into "12.0". Setting this text
        // does not rerun calculate because the actual quantity field has no watcher, but a later
        // edit to any dimension field replaces it with a freshly computed product without a
        // prefix.
        addLessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
                String second = null;
                try {
                    second = actualQtyInput.getText().toString();
                } catch (Exception exception) {

                }
                if ("Less".equals(selectedItem)) {
                    Toast.makeText(DailyEntryForm.this, selectedItem, Toast.LENGTH_SHORT).show();
                    actualQtyInput.setText("-" + second);
                } else if ("Add".equals(selectedItem)) {
                    if (!TextUtils.isEmpty(actualQtyInput.getText().toString())) {
                        // The number check keeps "-0" or non-numeric text untouched, and it also
                        // guarantees the string is non-empty before charAt(0) is read.
                        if (isNonZeroNumber(second)) {
                            char first = second.charAt(0);
                            if (first == '-') {
                                String positiveValue = second.substring(1, second.length());
                                actualQtyInput.setText(positiveValue);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each character typed into any of these five fields calls onTextChanged and so recomputes
        // the actual quantity.
        numbersInput.addTextChangedListener(this);
        lengthInput.addTextChangedListener(this);
        breadthInput.addTextChangedListener(this);
        depthInput.addTextChangedListener(this);
        densityInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both labels open the same three-option chooser; txt_camera2 is the one shown after the
        // first image has been added, so it serves for adding further photos.
        switch (v.getId()) {
            case R.id.txt_camera:
                final CharSequence[] items = {"Camera", "Choose from Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.upload_photo);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Camera")) {
                            try {
                                // A new unattached thumbnail view is built before launching, so
                                // onActivityResult has a view to fill and insert; its maximum size
                                // is capped at 100 by 120 pixels.
                                prescriptionImage.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams linLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                thumbnailImage = new ImageView(getApplicationContext());
                                thumbnailImage.setLayoutParams(linLp);
                                thumbnailImage.setPadding(5, 5, 5, 5);
                                thumbnailImage.setMaxWidth(100);
                                thumbnailImage.setMaxHeight(120);
                                // Without camera hardware only a toast is shown, and the thumbnail
                                // just built is never added to the layout.
                                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.camera_not_supported, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {

                            }
                        } else if (items[item].equals("Choose from Gallery")) {
                            prescriptionImage.setVisibility(View.VISIBLE);
                            // ACTION_PICK on the external images content URI returns the chosen
                            // image's content URI under RESULT_LOAD_IMG.
                            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, RESULT_LOAD_IMG);
                            System.out.println("CLicked pick image");

                            // Building the thumbnail after startActivityForResult still happens
                            // before the result is delivered, since results arrive later on the
                            // main thread.
                            ViewGroup.LayoutParams linLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            thumbnailImage = new ImageView(getApplicationContext());
                            thumbnailImage.setLayoutParams(linLp);
                            thumbnailImage.setPadding(5, 5, 5, 5);
                            thumbnailImage.setMaxWidth(100);
                            thumbnailImage.setMaxHeight(120);
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
                break;

            case R.id.txt_camera2:
                // Same chooser as the first label, with its title given as a literal string
                // instead of a resource.
                Toast.makeText(getApplicationContext(), "Hello", Toast.LENGTH_LONG).show();
                final CharSequence[] items2 = {"Camera", "Choose from Gallery", "Cancel"};
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle("Upload Photo");
                builder2.setItems(items2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items2[item].equals("Camera")) {
                            try {
                                prescriptionImage.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams linLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                thumbnailImage = new ImageView(getApplicationContext());
                                thumbnailImage.setLayoutParams(linLp);
                                thumbnailImage.setPadding(5, 5, 5, 5);
                                thumbnailImage.setMaxWidth(100);
                                thumbnailImage.setMaxHeight(120);
                                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.camera_not_supported, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {

                            }
                        } else if (items2[item].equals("Choose from Gallery")) {
                            prescriptionImage.setVisibility(View.VISIBLE);
                            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, RESULT_LOAD_IMG);
                            ViewGroup.LayoutParams linLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            thumbnailImage = new ImageView(getApplicationContext());
                            thumbnailImage.setLayoutParams(linLp);
                            thumbnailImage.setPadding(5, 5, 5, 5);
                            thumbnailImage.setMaxWidth(100);
                            thumbnailImage.setMaxHeight(120);
                        } else if (items2[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }

                });
                builder2.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The gallery branch needs both RESULT_OK and returned data; a cancelled pick skips
            // straight to the visibility update below.
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {
                try {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();
                    // The DATA column turns the content URI into a file path, which
                    // BitmapFactory.decodeFile requires.
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);
                    cursor.close();

                    // The target size is the prescription image view's current laid-out size.
                    int targetWidth = prescriptionImage.getWidth();
                    int targetHeight = prescriptionImage.getHeight();

                    BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    // Decoding with inJustDecodeBounds fills only outWidth and outHeight and
                    // allocates no pixels.
                    bmpOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, bmpOptions);

                    int photoWidth = bmpOptions.outWidth;
                    int photoHeight = bmpOptions.outHeight;

                    // Uses the smaller of the two integer ratios so the decoded image stays at
                    // least as large as the view on both sides; a 4000x3000 photo for a 400x600
                    // view gives min(10, 5) = 5, about 800x600.
                    int scaleFactor = Math.min(photoWidth / targetWidth, photoHeight / targetHeight);

                    bmpOptions.inJustDecodeBounds = false;
                    bmpOptions.inSampleSize = scaleFactor;
                    bmpOptions.inPurgeable = true;

                    Bitmap bp = BitmapFactory.decodeFile(imagePath, bmpOptions);
                    thumbnailImage.setImageBitmap(bp);
                    thumbnailImage.setTag(imageIndex);

                    // A second, full-size decode is used only to produce the Base64 JPEG at
                    // quality 100.
                    Bitmap imageBm = BitmapFactory.decodeFile(imagePath);
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        imageBm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        System.gc();
                        byte[] byte_arr = stream.toByteArray();
                        encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                        GeneralUtility.log("Robin " + imagePath);
                        // The path is stored with the current index before that index advances;
                        // viewCount is raised before addView, so the first thumbnail goes in at
                        // child position 1 and the second at 2, keeping child 0 of mainLayout
                        // ahead of them.
                        currentImage = new Imagelist(imagePath, imageIndex);
                        imageList.add(currentImage);
                        imagePathList.add(currentImage.path);
                        imageIndex = imageIndex + 1;
                        viewCount++;
                        mainLayout.addView(thumbnailImage, viewCount);
                        System.out.println("lstgetimg" + imagePathList);
                        imagesText = imagePathList.toString();

                    } catch (OutOfMemoryError exception) {
                        System.out.println(exception.getMessage());
                    }

                } catch (OutOfMemoryError outerException) {

                    outerException.getMessage();
                }
            } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && null != data) {
                Bundle extras = data.getExtras();
                Bitmap thumbnailPhoto = (Bitmap) data.getExtras().get("data");
                thumbnailImage.setImageBitmap(thumbnailPhoto);
                thumbnailImage.setTag(imageIndex);

                Uri tempUri = getImageUri(getApplicationContext(), thumbnailPhoto);
                // CALL THIS METHOD TO GET THE ACTUAL PATH
                Toast.makeText(getApplicationContext(), getString(R.string.here) + getRealPathFromURI(tempUri), Toast.LENGTH_LONG).show();
                // The path query runs a second time here, after the one used for the toast text.
                imagePath = getRealPathFromURI(tempUri);
                Bitmap imageBm = BitmapFactory.decodeFile(imagePath);
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    imageBm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    System.gc();
                    byte[] byte_arr = stream.toByteArray();
                    encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    currentImage = new Imagelist(imagePath, imageIndex);
                    imageList.add(currentImage);
                    imagePathList.add(currentImage.path);
                    imageIndex = imageIndex + 1;
                    viewCount++;
                    mainLayout.addView(thumbnailImage, viewCount);

                    System.out.println("lstgetimg" + imagePathList.size());
                    imagesText = imagePathList.toString();
                    System.out.println("Images-->" + imagesText);

                } catch (OutOfMemoryError exception) {
                    System.out.println(exception.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once an image path exists the first prompt and hint give way to the second camera label
        // and image text; otherwise the initial prompt stays.
        if (imagePath != null) {
            cameraText.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            cameraText2.setVisibility(View.VISIBLE);
            imageText2.setVisibility(View.VISIBLE);
        } else {
            cameraText.setVisibility(View.VISIBLE);
            cameraText2.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            imageText2.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts the bitmap into the MediaStore image collection under the title "Title" and parses
     * the returned URI string, which is also kept in insertedImageUri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        insertedImageUri = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(insertedImageUri);
    }

    /**
     * Queries every column of the given content URI and reads the DATA path from the first row;
     * the finally block closes the cursor even if reading throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;

        cursor = getContentResolver().query(contentUri, null, null, null, null);
        try {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        } finally {
            cursor.close();
        }
    }

    /**
     * True only for text that parses as a double other than zero: "5" and "-2.5" give true, while
     * "0", "-0", "0.0" and "abc" give false.
     */
    private static boolean isNonZeroNumber(String text) {
        try {
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    /**
     * From Android M on, write access to external storage is checked at runtime; if a rationale
     * should be shown, the explanation dialog asks first, otherwise the request goes out directly.
     * Below M nothing is done.
     */
    private void checkForPhoneStatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user *asynchronously* -- don't block this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showPermissionMessage();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PHONE_STATE);
                }
            }
        }
    }

    /**
     * The dialog's only button, Okay, re-sends the same permission request with the same request
     * code.
     */
    private void showPermissionMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.write_external_storage)
                .setMessage(R.string.require_permission)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // re-request
                        ActivityCompat.requestPermissions(DailyEntryForm.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHONE_STATE);
                    }
                })
                .create()
                .show();
    }

    /**
     * Each field is parsed in its own try so one bad field does not stop the rest. The product
     * starts at 1.0 and multiplies in each field whose text is non-empty and whose value is
     * non-null and non-zero: numbers 2, length 3 and breadth 4 with the others empty gives 24.0,
     * all fields empty give 1.0, and a 0 is skipped. Non-empty text that fails to parse, such as a
     * lone ".", still multiplies in the value parsed earlier.
     */
    public void calculate() {
        try {
            lengthValue = Double.parseDouble(lengthInput.getText().toString());
        } catch (Exception ex) {
        }
        try {
            breadthValue = Double.parseDouble(breadthInput.getText().toString());
        } catch (Exception ex) {
        }
        try {
            depthValue = Double.parseDouble(depthInput.getText().toString());
        } catch (Exception ex) {
        }
        try {
            densityValue = Double.parseDouble(densityInput.getText().toString());
        } catch (Exception ex) {
        }
        try {
            numbersValue = Double.parseDouble(numbersInput.getText().toString());
        } catch (Exception ex) {
        }
        double result = 1.0;
        if (!TextUtils.isEmpty(numbersInput.getText().toString())) {
            if (numbersValue != null && numbersValue != 0) {
                result = result * numbersValue;
            }
        }
        if (!TextUtils.isEmpty(densityInput.getText().toString())) {
            if (densityValue != null && densityValue != 0) {
                result = result * densityValue;
            }
        }
        if (!TextUtils.isEmpty(depthInput.getText().toString())) {
            if (depthValue != null && depthValue != 0) {
                result = result * depthValue;
            }
        }
        if (!TextUtils.isEmpty(breadthInput.getText().toString())) {
            if (breadthValue != null && breadthValue != 0.0) {
                result = result * breadthValue;
            }
        }
        if (!TextUtils.isEmpty(lengthInput.getText().toString())) {
            if (lengthValue != null && lengthValue != 0) {
                result = result * lengthValue;
            }
        }
        // String concatenation writes the double in Java's form, so 24 appears as "24.0".
        actualQtyInput.setText("" + result);
    }


    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Only this callback does work; each edit triggers a full recalculation from all five fields.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        calculate();
    }

    /**
     * Navigates back as soon as the back icon is pressed down, and returns false so the event is
     * not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.backicon) {
                    onBackPressed();
                }
                break;
        }

        return false;
    }
}
