package com.prirolin.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.prirolin.R;
import com.prirolin.utils.BackupUtil;

/**
 * Full Image View Dialog, Show Full View of image, when it is called
 */
public class FullViewDialog extends BaseDialogFragment implements View.OnClickListener{

    /**
     * All Used Constants
     */
    private static final String IMG_URI = "img_uri";

    /**
     * All Widget Used in this Screen
     */
    private ImageView imageView;

    /**
     * Set Image as Argument
     * @param frontCardImage
     */
    public static FullViewDialog getInstance(byte[] frontCardImage){
        FullViewDialog fragment = new FullViewDialog();
        Bundle data = new Bundle();
        // The whole image byte array is carried in the arguments Bundle.
        data.putByteArray(IMG_URI, frontCardImage);
        fragment.setArguments(data);
        return  fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window fills the screen both ways.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Initialize Views
     * @param view
     */
    @Override
    protected void onDialogView(View view) {
        imageView = (ImageView) view.findViewById(R.id.full_image_view);
        imageView.setOnClickListener(this);
        byte[] frontCardImage = getArguments().getByteArray(IMG_URI);
        // With no bytes, the image view stays empty.
        if (frontCardImage != null) {
            System.out.println("####frontCardImg "+ BackupUtil.humanReadableByteCount(frontCardImage.length, true));
            // decodeByteArray returns null for data it cannot decode, which leaves the image view
            // blank.
            Bitmap bitmap = BitmapFactory.decodeByteArray(frontCardImage, 0, frontCardImage.length);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Dismiss DialogFragment
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Tapping the image closes the dialog.
        getDialog().dismiss();
    }

    /**
     * Get Layout of this Screen
     */
    @Override
    protected int getLayout() {
        return R.layout.full_image_layout;
    }
}
