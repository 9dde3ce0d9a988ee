/*
 * Shows a chooser dialog with a camera row and a gallery row and reports the tapped row to a
 * listener as the CAMERA or GALLERY string. onCreate resolves the listener from the target
 * fragment or, failing that, the host activity; onDialogView, called by the base onCreateDialog,
 * styles the two icons and registers this class as click handler for both rows; onClick maps the
 * row id to a string and dialogResponse forwards it. The dialog stays open after a tap unless the
 * listener dismisses it.
 */
package com.prirolin.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirolin.R;
import com.prirolin.listener.DialogListener;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.MyTypeface;

/**
 * Capture Dialog, Using for capture image from camera and gallery
 */
public class CaptureDialog extends BaseDialogFragment implements View.OnClickListener{

    /**
     * All Defined constants here
     */
    private static final String TAG =  CaptureDialog.class.getSimpleName();
    /**
     * Sent as the response string to DialogListener.onDialogResponse, so receivers compare against
     * these two constants.
     */
    public  static final String CAMERA = "capture";
    public static final  String GALLERY = "gallery";

    /**
     * All widget used in this dialog
     */
    LinearLayout cameraLayout;
    LinearLayout galleryLayout;
    TextView cameraIcon;
    TextView galleryIcon;

    /**
     * Stays null when a target fragment is set but does not implement DialogListener; taps are
     * then ignored by dialogResponse.
     */
    private DialogListener dialogListener;

    /**
     * Get CaptureDialog instance
     */
    public static CaptureDialog getInstance(){
        return new CaptureDialog();
    }

    /**
     * Do Before Dialog Created
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A target fragment takes priority over the activity; a failed cast on it is swallowed,
        // while a failed cast on the activity throws ClassCastException.
        if(getTargetFragment() != null){
            try{
                this.dialogListener = (DialogListener)getTargetFragment();
            }catch(ClassCastException e){}
        }else{
            this.dialogListener = (DialogListener)getActivity();
        }
    }

    /**
     * Set Layout of Dialog
     * @param savedInstanceState
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applied after super.onCreateDialog has set the content view, stretching the window to
        // full width while its height wraps the content.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Initialize Widget of Dialog
     * @param view
     */
    @Override
    protected void onDialogView(View view) {

        //Initialize Camera Layout
        cameraLayout = (LinearLayout) view.findViewById(R.id.camera_layout);
        //Initialize Camera Icon
        cameraIcon = (TextView) view.findViewById(R.id.camera_icon);
        // The icon is text: the string resource is drawn with the typeface from
        // getFontAwesomeTypeface, and the circle behind it is tinted by ColorUtil.
        cameraIcon.setTypeface(MyTypeface.getFontAwesomeTypeface(getActivity()));
        cameraIcon.setText(getActivity().getResources().getString(R.string.fa_camera));
        ColorUtil.getInstance().applyGradientDrawableColor(cameraIcon, getActivity().getResources().getColor(R.color.primary));
        cameraLayout.setOnClickListener(this);
        //Initialize Gallery Layout
        galleryLayout = (LinearLayout) view.findViewById(R.id.gallery_layout);
        //Initialize Gallery Icon
        galleryIcon = (TextView) view.findViewById(R.id.gallery_icon);
        galleryIcon.setTypeface(MyTypeface.getFontAwesomeTypeface(getActivity()));
        galleryIcon.setText(getActivity().getResources().getString(R.string.fa_picture_o));
        ColorUtil.getInstance().applyGradientDrawableColor(galleryIcon, getActivity().getResources().getColor(R.color.orange));
        galleryLayout.setOnClickListener(this);
    }

    /**
     * On Click listener of the dialog
     * @param view
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.camera_layout) {
            dialogResponse(CaptureDialog.CAMERA);
        } else if (id == R.id.gallery_layout) {
            dialogResponse(CaptureDialog.GALLERY);
        }
    }

    /**
     * Response to called class
     * @param response
     */
    private void dialogResponse(String response){
        if(this.dialogListener != null){
            // Passes the live Dialog and a null second argument; nothing here dismisses it.
            this.dialogListener.onDialogResponse(getDialog(), null, response);
        }
    }

    /**
     * Set Layout of Dialog
     */
    @Override
    protected int getLayout() {
        return R.layout.chooser_dialog;
    }
}
