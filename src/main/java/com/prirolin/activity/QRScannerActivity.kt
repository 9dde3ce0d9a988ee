/*
 * Shows a camera barcode scanner inside the layout's frame container and hands the first decoded
 * text back to the calling activity. onCreate builds the ZXingScannerView. onResume starts the
 * camera once camera permission is held, checking at runtime only on Android M and later. onPause
 * stops the camera, so it runs only while the screen is in the foreground. When permission has to
 * be requested, onRequestPermissionsResult either starts the camera or closes the screen.
 * handleResult puts the decoded text in the result intent under REGISTRATION_ID and finishes with
 * RESULT_OK.
 */
package com.prirolin.activity

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.zxing.Result
import com.prirolin.R
import com.prirolin.utils.PermissionUtil
import com.prirolin.utils.ToastUtil
import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    companion object {
        private const val TAG = "QRScannerActivity"
        /**
         * Extra key under which handleResult returns the decoded text, so callers read the result
         * intent with this same key.
         */
        const val REGISTRATION_ID = "registration_id"
    }

    /**
     * Created and attached in onCreate, before onResume or onPause can start or stop the camera.
     */
    private lateinit var mScannerView: ZXingScannerView
    private lateinit var frameLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar)

        frameLayout = findViewById(R.id.frame_container)
        mScannerView = ZXingScannerView(this)
        frameLayout.addView(mScannerView)
    }

    private fun setUpToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // Setup is skipped when no support action bar is present; otherwise the home button shows
        // as an up arrow.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    public override fun onResume() {
        super.onResume()

        // Below API 23, permissions are granted at install time, so the camera starts without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.hasPermission(this, permission.CAMERA)) {
                // Registers this activity to receive decoded results before the camera starts.
                mScannerView.setResultHandler(this)
                mScannerView.startCamera()
            } else {
                // request code 10 is matched in onRequestPermissionsResult
                PermissionUtil.requestPermission(this, arrayOf(permission.CAMERA), 10)
            }
        } else {
            mScannerView.setResultHandler(this)
            mScannerView.startCamera()
        }
    }

    public override fun onPause() {
        super.onPause()
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again
        // on return.
        mScannerView.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        Log.v(TAG, rawResult.text)
        Log.v(TAG, rawResult.barcodeFormat.toString())
        // The preview is resumed, but the activity finishes with the result right after.
        mScannerView.resumeCameraPreview(this)

        val returnIntent: Intent = Intent().apply {
            putExtra(REGISTRATION_ID, rawResult.text)
        }
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            10 -> {
                // An empty grantResults means the request was interrupted and is treated as a
                // denial; only index 0 is checked because only CAMERA is requested.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mScannerView.setResultHandler(this)
                    mScannerView.startCamera()
                } else {
                    ToastUtil.makeToast(this, "Enable to access QR code scanner")
                    finish()
                }
            }
        }
    }
}
