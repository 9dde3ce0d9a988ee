package com.prirolin.activity;

import android.app.Application;

import com.prirolin.utils.PzSharedPreferences;

/**
 * The application: keeps the instance that PzSharedPreferences reads its context from.
 */
public class PzController extends Application {

    public static PzController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        PzSharedPreferences.initSharedPreferences(this);
    }
}
