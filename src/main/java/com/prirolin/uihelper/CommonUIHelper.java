/*
 * Converts between card type codes and captions, formats discount text and pulls values out of
 * JSON server responses. Lookups return an empty string for inputs they do not know, and the JSON
 * parsers log errors and return whatever they collected so far instead of throwing.
 */
package com.prirolin.uihelper;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUIHelper {
    Context context;
    public CommonUIHelper (Context context) {
        this.context = context;
    }

    public String getCardTypeString (String cardType){
        String caption = "";

        // cardType must not be null, since a switch on a null String throws NullPointerException;
        // any unlisted code gives "".
        switch (cardType) {
            case "G":
                caption = "Gift";
                break;
            case "L":
                caption = "Loyalty";
                break;
            case "C":
                caption = "Coupon";
                break;
            case "MC":
                caption = "My Coupons";
                break;
            case "SC":
                caption = "Saved Coupons";
                break;
            case "S":
                caption = "Suggestion";
                break;
        }

        return caption;
    }

    public String getCardTypeChar(String caption) {
        String type = "";
        // Only four captions map to a code: "My Coupons", "Saved Coupons" and "Suggestion" give
        // "", and "All" yields "A", which getCardTypeString does not map back.
        switch (caption) {
            case "Gift":
                type = "G";
                break;
            case "Loyalty":
                type = "L";
                break;
            case "Coupon":
                type = "C";
                break;
            case "All":
                type = "A";
                break;
        }
        return type;
    }

    public String getAmountTypeValue(double dAmount, String pzAmountType) {

        if (pzAmountType == null) return "";

        // "Amount" gives currency text and "Discount" a truncated percentage: 5 with "Amount"
        // gives "$5.00 Off", 12.7 with "Discount" gives "12% Off"; zero or any other type gives
        // "". String.format uses the default locale, so the decimal separator can differ.
        if (pzAmountType.equals("Amount")) {
            if (dAmount != 0)
                return "$" + String.format("%.2f", dAmount) + " Off";
        } else if (pzAmountType.equals("Discount")) {
            if (dAmount != 0) {
                return String.valueOf((int)dAmount) + "% Off";
            }
        }
        return "";
    }
    public String validateSession(String response) {
        // response must not be null; an empty string, invalid JSON or a missing or empty "code"
        // all return "".
        if (response.length() == 0) return "";
        JSONObject jObj = null;
        String session = "";

        try {
            jObj = new JSONObject(response);
            session = jObj.optString("code","");
            if (session.length() == 0) return "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return session;
    }

    public List<String> parseCategoryResponse(String jsonResp) {
        JSONObject jObj;
        JSONArray jarray;
        List<String> catList = new ArrayList<>();

        try {
            jObj = new JSONObject(jsonResp);
            // If "category" is missing the exception comes before "All" is added, so the list is
            // empty; otherwise {"category":["Food","Fuel"]} gives [All, Food, Fuel].
            jarray = jObj.getJSONArray("category");

            // Adding All
            catList.add("All");
            for (int i = 0; i < jarray.length(); i++) {
                catList.add((String)jarray.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return catList;
    }

    public List<String> parseStoreList(String jsonResp) {
        final String mechant = "merchant";
        JSONObject jObj;
        JSONArray jarray;
        String merchant = "";
        List<String> merchantList = new ArrayList<>();

        try {
            jObj = new JSONObject(jsonResp);
            jarray = jObj.getJSONArray("merchants");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jo = jarray.getJSONObject(i);
                // An object without "merchant" ends the loop, keeping only the names read before
                // it.
                merchant = jo.getString(mechant);
                merchantList.add(merchant);
            }

        } catch (JSONException e) {
            Log.d(getClass().getSimpleName(), "JSONException "+e.getMessage());
            e.printStackTrace();
        }
        return  merchantList;
    }

    public String getCardTypeCaption(int cardType) {
        String caption = "";
        // Only 2 has a caption; every other value gives "".
        switch(cardType) {
            case 2:
                caption = "Saved Coupons";
                break;
        }

        return caption;
    }
}
