/*
 * Lets the user fetch the device's current position and see it as an address and a
 * latitude/longitude line. onDialogView wires the fab, the location button and the OK button to
 * onClick; a fab tap shows the progress wheel, reads a one-off fix from GPSTracker, stops it, and
 * asks LocationAddress to resolve the address, which comes back as a Message to GeocoderHandler.
 * The handler fills the text fields and hides the wheel, and OK dismisses. Nothing is reported to
 * a listener.
 */
package com.prirolin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirolin.R;
import com.prirolin.locationservices.GPSTracker;
import com.prirolin.locationservices.LocationAddress;
import com.prirolin.utils.ProgressWheel;

/**
 * Calling when you need to view nearby places
 */
public class NearByDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * All Constants defined here
     */
    public static final int NEARBYCODE = 0x1223;

    /**
     * All Widget used in this dialog
     */
    private EditText editLocation;
    private TextView textLatlong;
    private ImageButton btnLocation;
    private FloatingActionButton fabLocation;
    private Button btnOk;

    /**
     * Declare global variable
     */
    private static Double mLat;
    /**
     * Static, so the last fix is shared by every instance of this dialog and outlives it.
     */
    private static Double mLon;

    /**
     * All other Helper
     */
    private ProgressWheel progressWheel;
    private Resources res;
    private Context context;

    /**
     * Get Instance of NearByDialog
     * return NearbyDialog
     */
    public static NearByDialog getInstance() {
        return new NearByDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and resources are captured in onCreate, before onCreateDialog runs, so onClick
        // and the GPS lookup can use them later.
        context = getActivity();
        res = context.getResources();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Initialize Dialog View
     * @param view
     */
    @Override
    protected void onDialogView(View view) {
        //Initialize Text for display lat long
        textLatlong = (TextView) view.findViewById(R.id.text_latlong);
        //Initialize Location ImageButton
        btnLocation = (ImageButton) view.findViewById(R.id.btn_my_location);
        //Initialize Location Edit
        editLocation = (EditText) view.findViewById(R.id.edit_location);
        //Initialize Ok Button
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        //Initialize Progress Wheel
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        //Initialize Fab Button
        fabLocation = (FloatingActionButton) view.findViewById(R.id.fab_location);
        fabLocation.setSize(FloatingActionButton.SIZE_NORMAL);
        fabLocation.setOnClickListener(this);

        btnLocation.setOnClickListener(this);

        //btnOk for close the current dialog
        btnOk.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab_location) {
            // The wheel stays visible until GeocoderHandler handles a reply.
            progressWheel.setVisibility(View.VISIBLE);
            GPSTracker mGpsTracker = new GPSTracker(context);
            mLat = mGpsTracker.getLatitude();
            mLon = mGpsTracker.getLongitude();
            // GPS is stopped right after one read, and each tap builds a new GPSTracker, so every
            // tap takes a single fix rather than tracking.
            mGpsTracker.stopUsingGPS();
            // The handler is created here on the click's thread, the UI thread, so its no-argument
            // constructor binds it to that looper and handleMessage can touch the views directly.
            LocationAddress.getAddressFromLocation(mLat, mLon, context, new GeocoderHandler());
        } else if (id == R.id.btn_ok) {
            getDialog().dismiss();
        }
    }


    @Override
    protected int getLayout() {
        return R.layout.nearby_dialog;
    }

    /**
     *  Find the location handler
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress = null;
            String latLong = null;
            // Only what == 1 carries data, read from the keys address and LatLong; any other value
            // leaves both null, which clears the two fields while the wheel is still hidden.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    latLong = bundle.getString("LatLong");
                    break;
            }
            editLocation.setText(locationAddress);
            textLatlong.setText(latLong);
            // Made visible on every reply, even when the latitude/longitude text is null.
            textLatlong.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        }
    }
}
