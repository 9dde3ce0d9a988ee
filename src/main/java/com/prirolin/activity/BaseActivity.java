/*
 * Shared base for the app's screens. It launches the image picker and the camera behind runtime
 * permission checks, shows a date picker that writes the chosen date back into a caller's
 * EditText, and offers navigation and dialog helpers. A permission request made by
 * isStoragePermissionGranted returns in onRequestPermissionsResult, which reruns startCamera or
 * openGallery by request code, so each launcher may run twice. showDatePicker must run before
 * onDateSet, because it stores the target field and the dialog that onDateSet later uses.
 */
package com.prirolin.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.prirolin.dialog.CaptureDialog;
import com.prirolin.dialog.MyDatePickerDialog;
import com.prirolin.listener.DialogListener;
import com.prirolin.utils.Common;
import com.prirolin.utils.Constants;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.ToastUtil;

import java.util.Calendar;

public class BaseActivity extends AppCompatActivity implements DialogListener, AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    protected final int LOGIN_REQ = 12;
    /**
     * Request codes passed to startActivityForResult for the gallery and camera intents; this
     * class starts those activities but does not read their results.
     */
    protected int RESULT_GALLERY = 1;
    protected int RESULT_CAMERA = 2;
    public static final int REQ_CAMERA_PERMISSION = 19;
    public static final int REQ_WRITE_PERMISSION_FOR_CAM = 18;
    public static final int REQ_STORAGE_PERMISSION = 20;
    public static final int REQ_GALLERY_PERMISSION = 22;
    /**
     * Set by startCamera to the new MediaStore row the camera writes into, and left in place
     * afterwards so the captured image can be found once the camera returns.
     */
    protected Uri imageUri;
    protected MyDatePickerDialog myDatePicker;
    /**
     * The field the date picker fills; each showDatePicker call replaces it, so only the most
     * recently opened picker's field is updated.
     */
    private EditText mEditText;
    public static final int REQ_BARCODE_PERMISSION = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Returns without launching when the permission is not yet held; the request raised then uses
     * REQ_GALLERY_PERMISSION, and a grant calls this method again.
     */
    protected void openGallery() {
        if (!isStoragePermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "Storage Permission is needed to pick image from SD card", REQ_GALLERY_PERMISSION)) return;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(galleryIntent, RESULT_GALLERY);
    }

    /**
     * Both permission checks share REQ_CAMERA_PERMISSION, so a grant reruns this method with a
     * null title. When storage was just granted, the rerun reaches the camera check and may
     * request that permission next; the camera starts only once both are held.
     */
    protected void startCamera(String storeName) {
        if (!isStoragePermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "Storage Permission is needed to pick image from SD card", REQ_CAMERA_PERMISSION)) return;
        if (!isStoragePermissionGranted(Manifest.permission.CAMERA,
                "Camera Permission is needed to show the camera preview", REQ_CAMERA_PERMISSION)) return;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, storeName);
        // Inserting the row first gives the camera a content Uri to write the full image into
        // through EXTRA_OUTPUT.
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, RESULT_CAMERA);
    }


    /**
     * Returns the builder without showing it, so callers can add buttons before creating the
     * dialog.
     */
    public AlertDialog.Builder getAlertDialog(CharSequence title, CharSequence message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        return alertDialogBuilder;
    }

    protected void showOptionDialog() {
        CaptureDialog dialogFragment = CaptureDialog.getInstance();
        dialogFragment.show(getSupportFragmentManager(), "capture");
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public void onDialogResponse(DialogInterface dialog, Object obj, String flag) {
        if (flag.equals("capture")) {
            if (Common.isDeviceSupportCamera(getApplicationContext())) {
                // The picture gets a null title here, because the choice dialog passes no name.
                startCamera(null);
            } else {
                ToastUtil.makeToast(this, "Camera is not supported", Gravity.CENTER);
            }
        } else if (flag.equals("gallery")) {
            openGallery();
        }
        dialog.dismiss();
    }


    /**
     * datePickerMode goes to MyDatePickerDialog unchanged; the picker opens on today's date and
     * reports back to this activity's onDateSet.
     */
    protected void showDatePicker(EditText mEditText, int datePickerMode) {
        this.mEditText = mEditText;
        final Calendar calendar = Calendar.getInstance();
        myDatePicker = new MyDatePickerDialog(BaseActivity.this, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), datePickerMode);
        myDatePicker.show();
    }

    /**
     * The whole bundle goes in as one extra under key, so the target activity reads it back with
     * getBundleExtra(key) rather than as separate extras.
     */
    protected void gotoActivity(Class<?> cls, String key, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(key, bundle);
        startActivity(intent);
    }

    protected void gotoActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's Up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean checkWriteExternalPermission(String permission) {
        // Called from the app's own code, checkCallingOrSelfPermission reports whether this app
        // holds the permission.
        int res = this.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true only when the permission is already held, or on devices below API 23, where
     * permissions are granted at install time. Otherwise it shows the alert text as a toast when
     * the system advises a rationale, requests the permission under reqID and returns false. The
     * answer arrives later in onRequestPermissionsResult, so callers must stop and wait for it.
     */
    public boolean isStoragePermissionGranted(String mPermission, String alert, int reqID) {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkWriteExternalPermission(mPermission)) {
                Log.v(TAG, "###Permission is granted");
                isGranted = true;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission)) {
                    Toast.makeText(getApplicationContext(), alert, Toast.LENGTH_LONG).show();
                }
                Log.v(TAG, "####Permission is revoked");
                String[] mPermissionList = new String[]{mPermission};
                isGranted = false;
                ActivityCompat.requestPermissions(this, mPermissionList, reqID);

            }
        } else {
            Log.v(TAG, "####Permission is granted");
            isGranted = true;
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_CAMERA_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "####permission granted");
                    startCamera(null);
                } else {
                    Log.d(TAG, "####permission denied");
                }
                break;
            }
            case REQ_GALLERY_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "####permission was granted");
                    openGallery();
                } else {
                    Log.d(TAG, "####permission denied permission denied, boo! Disable the " +
                            "functionality that depends on this permission.");
                }
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        // The tag keeps the date as DateUtils formats it with the pattern MM/dd/yyyy HH:mm:ss,
        // while the visible text uses Constants.dateFormat.
        mEditText.setTag(DateUtils.GetUTCdatetimeAsString(calendar.getTime(), "MM/dd/yyyy HH:mm:ss"));
        mEditText.setText(Constants.dateFormat.format(calendar.getTime()));
        myDatePicker.setTitle(Constants.dateFormat.format(calendar.getTime()));

    }
}
