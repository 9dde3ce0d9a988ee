package com.prirolin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirolin.activity.PzController;

/**
 * PriroLin application wide share preferences.
 * 
 *         Class that will responsible for shared preferences for the
 *         application. This class returns a single shared instance of itself
 *         through getInstance().
 * 
 */
public class PzSharedPreferences {

	/********************************************************** 
	*                                                         *
	*  The application's "PZ_preferences" shared preferences. *
	***********************************************************/
	private static SharedPreferences mPref;
	
	public static boolean geofence_active;
	public static int mBigFenceRadius = 10000;
	
	private static PzSharedPreferences pzPreference = null;
	
	private static boolean showDialog;

	/********************************************************
	*                                                       *
	* A getter function for PriroLin's Shared Preference.  * 
	*********************************************************/
	public static PzSharedPreferences getInstance() {

		// The first call builds the instance, which loads mPref through PzController.mInstance.
		// Later calls return that same object.
		if (pzPreference == null) {
			pzPreference = new PzSharedPreferences();
		}
		return pzPreference;

	}
	
	/********************************************
	*                                   		*
	*  Loads the preferences from the app.      *
	*********************************************/
	public PzSharedPreferences() {

		// Every new instance re-points the shared static mPref at the same "PZ_preferences" file.
		// This needs PzController.mInstance to be set already.
		mPref = PzController.mInstance.getApplicationContext(
				).getSharedPreferences("PZ_preferences",Context.MODE_PRIVATE);

	}

	/**
	 * This fills mPref without creating an instance, so the static accessors work after this call
	 * alone. It opens the same file as the constructor.
	 */
	public static void initSharedPreferences(Context context) {
		mPref = context.getApplicationContext().getSharedPreferences(
				"PZ_preferences", Context.MODE_PRIVATE);
	}
	
	private static boolean deleteExpiredCoupon = true;
	private static boolean NearbyReminder = true;
	private static boolean FenceListGetInProgress;
	
	
	private static String SessionId;
	

	public static String getServerResponse() {
		// This returns null when no "response" has been stored.
		return mPref.getString("response", null);

	}
	

	public static void setDeleteExpiredCoupon(boolean status) {
		deleteExpiredCoupon = status;
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean("ExpireCoupon", deleteExpiredCoupon);
		// commit() writes to disk before returning, so the value is stored once this method ends.
		editor.commit();
	}

	public static boolean getDeleteExpiredCoupon() {

		// When preferences are not loaded, this returns the last cached value, which starts as
		// true.
		if (mPref != null)
			deleteExpiredCoupon = mPref.getBoolean("ExpireCoupon", true);
		return deleteExpiredCoupon;

	}
	
	/**
     * Settings to show the Auto Checkin Dialog 
     * 
     * @param status
     */
    public static void setShowDialog(boolean status) {
        if (mPref != null) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putBoolean("Dialog", status);
            editor.commit();
        }
    }

    /**
     * To show the Auto CheckIn dialog 
     * 
     * @return showDialog
     */
    public static boolean isShowDialog() {
        
        // Without loaded preferences this returns the last value read, which is false if none was
        // read.
        if (mPref != null) {
            showDialog = mPref.getBoolean("Dialog", false);
        }

        return showDialog;
    }
    
    /**
     * Store GenerateKey to the Preferences*
     * 
     * @param value
     */
    public static void setGenerateKey(String value) {
        if (mPref != null) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString("generatekey", value);
            editor.commit();
        }
    }

    /**
     * To get the stored GenerateKey
     * 
     * @return the key, or null if preferences are not loaded
     */
    public static String getGenerateKey() {
        // The two fallbacks differ: an absent key gives "", but preferences that are not loaded
        // give null.
        return mPref != null ? mPref.getString("generatekey", "") : null;
    }
    
    /**
     * Store Admin Session Key to the Preferences*
     * 
     * @param value
     */
    public static void setAdminSessionKey(String value) {
        if (mPref != null) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString("admin_session_key", value);
            editor.commit();
        }
    }

    /**
     * To get the stored Admin Session Key
     * 
     * @return the key, or null if preferences are not loaded
     */
    public static String getAdminSessionKey() {
        // As with getGenerateKey, a missing key gives "" and unloaded preferences give null.
        return mPref != null ? mPref.getString("admin_session_key", "") : null;
    }
    
    /**
     * To store access token of user from previous session.
     * @param token
     */
    public static void setToken(String token){
    	SharedPreferences.Editor editor = mPref.edit();
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * To get access token of user from previous session.
     * 
     * @return String
     */
    public static String getToken() {
        // A stored token is never returned as null while preferences are loaded; an unset one
        // reads as "".
        return mPref != null ? mPref.getString("token", "") : null;
    }
    
    /**
     * Tells that the Fav is updated
     * 
     * @param status
     */
    public static void setFavUpdated(boolean status) {
        if (mPref != null) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putBoolean("Fav", status);
            editor.commit();
        }
    }
    
    /**
     * Check if Fav is updated 
     */
    public static boolean isFavUpdated() {
      // This reads as false when preferences are not loaded.
      return mPref != null ? mPref.getBoolean("Fav", false) : false;
    }
    
	/**
	 * Sets the boolean value in mPref, if the tutorial for a screen
	 * is already seen.
	 * @param result
	 * @param tag
	 */
	public static void setTutorialShown(boolean result, String tag){
		// The tag is used directly as the key. A tag equal to another key such as "Fav" or
		// "Dialog" would overwrite that setting.
		if(mPref != null){
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean(tag, result);
			editor.commit();
		}
	}
	
	/**
	 * Returns true if tutorial has been seen.
	 */
	public static boolean isTutorialShown(String tag){
		if(mPref != null){
			return mPref.getBoolean(tag, false);
		}
		return false;
	}

    /****************************************************************
    * 
    * Stores the sring objects to shared preferences.               *
    * 
    * @param key                                                    *
    * @param val                                                    *
    ****************************************************************/
	public void setStringPreference(String key, String val) {
		// The write is silently dropped when preferences are not loaded.
		if (mPref == null) {
			return;
		}
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(key, val);
		editor.commit();
	}

	/****************************************************************
    * 
    * Returns the string value stored for the given key in preference manager.
    * 
    * @param key                                                    *
    ****************************************************************/
	public String getStringPreference(String key) {
		return mPref.getString(key, null);
	}

	/****************************************************************
    * 
    * Stores the boolean values to shared preferences.
    * 
    * @param key                                                    *
    * @param val                                                    *
    ****************************************************************/
	public void setBooleanPreference(String key, boolean val) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	/****************************************************************
    * 
    * Returns the boolean value stored for the given key.
    * 
    * @param key                                                    *
    ****************************************************************/
	public boolean getBooleanPreference(String key) {
		return mPref.getBoolean(key, false);
	}
	
	/****************************************************************
    * 
    * Returns the boolean value stored for the given key, true if unset.
    * 
    * @param key                                                    *
    ****************************************************************/
	public boolean getNotificationPreference(String key) {
		// Unset keys read as true here, so notifications count as enabled until one is turned off.
		// getBooleanPreference defaults to false instead.
		return mPref.getBoolean(key, true);
	}
	
	
	public static void setBigFence(int radius) {		
		// The cached field is updated first, so later reads without preferences return this
		// radius.
		mBigFenceRadius = radius;
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt("BIGFENCERADIUS", radius);
		editor.commit();
	}
	
	public static int getBigFenceRadius() {		
		// The default 10000 matches the field initializer, so the radius is 10000 both before
		// loading and when nothing is stored.
		if (mPref != null)
			mBigFenceRadius = mPref.getInt("BIGFENCERADIUS", 10000);		
		return mBigFenceRadius;
	}
}
