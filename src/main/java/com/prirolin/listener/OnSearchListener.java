/*
 * Callback contract for dialog results that also supplies a list of string items through
 * getItemList.
 */
package com.prirolin.listener;

import android.content.DialogInterface;

import java.util.List;

public interface OnSearchListener {
    void onDialogResponse(DialogInterface dialog,Object object, String text);
    List<String> getItemList();
}
