/*
 * Callback contract for dialog results, paired with a getter for an object the implementer
 * provides.
 */
package com.prirolin.listener;

import android.content.DialogInterface;

public interface DialogListener {

    void onDialogResponse(DialogInterface dialog, Object object, String text);
    Object getObject();
}
