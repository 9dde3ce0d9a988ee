/*
 * Shows toasts with a custom view inflated from the mytoast layout. The overloads differ in
 * duration, gravity, icon and click handling. Three of them share getToastView, which hides the
 * icon; the icon overload inflates the same layout itself and sets a drawable.
 */
package com.prirolin.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.prirolin.R;

public class ToastUtil {
    public static void makeToast(final Context context, final String message) {
        final Toast myToast = new Toast(context);
        // The text-only default uses the long duration; every other overload is short.
        myToast.setDuration(Toast.LENGTH_LONG);

        View v = getToastView(context, message, null);
        myToast.setView(v);
        myToast.show();
    }


    public static void makeToast(Context context, final String message, int gravity) {
        final Toast myToast = new Toast(context);
        // The gravity is applied with zero x and y offsets.
        myToast.setGravity(gravity, 0, 0);
        myToast.setDuration(Toast.LENGTH_SHORT);
        View v = getToastView(context, message, null);

        myToast.setView(v);
        myToast.show();
    }

    public static void makeToast(final Context context, int icon, final String message) {
        final Toast myToast = new Toast(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The CardView parent only supplies LayoutParams so the root's XML attributes resolve.
        // With attach set to false it is never added.
        View v = layoutInflater.inflate(R.layout.mytoast, new CardView(context), false);

        TextView tv = v.findViewById(R.id.text_message);
        tv.setText(message);

        ImageView iv = v.findViewById(R.id.image_view);

        // icon is a drawable resource id. AppCompatResources also loads vector drawables on older
        // API levels.
        Drawable resource = AppCompatResources.getDrawable(context, icon);
        iv.setImageDrawable(resource);

        myToast.setDuration(Toast.LENGTH_SHORT);
        myToast.setView(v);
        myToast.show();
    }


    public static void makeToast(final Context context, final String title, final String message, View.OnClickListener listener) {
        final Toast myToast = new Toast(context);
        // A centered short toast whose whole view runs listener when tapped.
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.setDuration(Toast.LENGTH_SHORT);

        View v = getToastView(context, message, listener);

        myToast.setView(v);
        myToast.show();
    }

    private static View getToastView(Context context, String message, View.OnClickListener listener) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.mytoast, new CardView(context), false);
        TextView tv = v.findViewById(R.id.text_message);
        tv.setText(message);
        ImageView iv = v.findViewById(R.id.image_view);
        // The icon is hidden because these overloads carry none.
        iv.setVisibility(View.GONE);

        if (listener != null) {
            // A null listener leaves the view without a click handler.
            v.setOnClickListener(listener);
        }
        return v;
    }
}
