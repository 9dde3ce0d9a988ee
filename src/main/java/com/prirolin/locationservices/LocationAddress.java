/*
 * Turns a latitude and longitude into a readable address on a new background thread and posts the
 * outcome to a Handler the caller supplies. The Geocoder is asked for at most one address. That
 * address's lines are joined with comma-newline separators, and the country name is added at the
 * end. Whatever the lookup yields, the finally block builds one Message with what = 1. Its Bundle
 * carries "address" and "LatLong" keys, so the handler's thread receives the outcome while the
 * caller never blocks.
 */
package com.prirolin.locationservices;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {
    private static final String TAG = "LocationAddress";

    /**
     * Returns at once after starting the thread; the result arrives later as the message that the
     * finally block sends to the handler.
     */
    public static void getAddressFromLocation(final double latitude, final double longitude,
                                              final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // When an IOException is thrown or the list is empty, result stays null and
                    // the finally block takes the fallback branch.
                    List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(address.getAddressLine(i)).append(", \n");
                        }
                        sb.append(address.getCountryName());
                        result = sb.toString();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Unable connect to Geocoder", e);
                } finally {
                    // Always report back to the handler, with a fallback text when no address was found
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    // On success, "address" holds the joined lines and "LatLong" a coordinate
                    // string such as "Latitude: 12.5 -  Longitude: 3.25".
                    if (result != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        String latLong = "Latitude: " + latitude + " -  Longitude: " + longitude;
                        bundle.putString("address", result);
                        bundle.putString("LatLong", latLong);
                        message.setData(bundle);
                    } else {
                        // The fallback uses the same what value as success, so the handler can
                        // only tell the two cases apart by the "address" text. Here result is
                        // reused to hold the coordinate string.
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        result = "Latitude: " + latitude + " -  Longitude: " + longitude;
                        bundle.putString("address", "Sorry, Could not get Address");
                        bundle.putString("LatLong", result);
                        message.setData(bundle);
                    }
                    // This line is also reached when a runtime exception other than IOException
                    // escapes the try. In that case the handler still gets the fallback message
                    // before the exception ends the thread.
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
