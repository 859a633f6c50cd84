/*
 * Stores the user's profile fields and the Firebase messaging token as strings in one private
 * SharedPreferences file. A single instance is built from the first Context given to getInstance.
 * Every setter opens the file, writes one key and applies the edit in the background. Every getter
 * reads one key back, returning "-1" when that key is absent. clearPreferences removes the profile
 * keys but leaves the messaging token, so a token stored by the messaging service survives a
 * clear.
 */
package com.peldaren.tlog.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "shared_pref";
    private static final String KEY_NAME = "Name";
    private static final String KEY_SUB = "ID";
    private static final String KEY_BUSINESS_NAME = "BusinessName";
    private static final String KEY_BUSINESS_ADDRESS = "BusinessAddress";
    private static final String KEY_USER_EMAIL = "EmailAddress";
    private static final String KEY_PHONE = "Phone";
    private static final String KEY_SDI_CODE = "SDI_CODE";
    private static final String KEY_VAT = "VAT";
    /**
     * This key is left out of clearPreferences, so the stored token stays until onNewToken writes
     * a new one.
     */
    private static final String FIREBASE_DEVICE_TOKEN ="dev_token";

    /**
     * Both fields are static: the first getInstance call fixes the Context for the life of the
     * process, and Context arguments on later calls are ignored.
     */
    private static SharedPrefManager mInstance;
    private static Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so that two threads making the first call at once cannot build two instances.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    //this method will store the user data in shared preferences
    public void setName(String name) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value, but the write can still be lost if the
        // process dies first.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_NAME, name);
        editor.apply();
    }

    public void setBusinessName(String busn) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_BUSINESS_NAME, busn);
        editor.apply();
    }

    public void setBusinessAddress(String busn) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_BUSINESS_ADDRESS, busn);
        editor.apply();
    }

    public void setEmail(String email) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_USER_EMAIL, email);
        editor.apply();
    }

    public void setSubId(String subId) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The subscription value is stored under the key "ID".
        editor.putString(KEY_SUB, subId);
        editor.apply();
    }

    public void setSdiCode(String sdiCode) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_SDI_CODE, sdiCode);
        editor.apply();
    }

    public void setVat(String vat) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_VAT, vat);
        editor.apply();
    }

    public void setPhone(String phone) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_PHONE, phone);
        editor.apply();
    }

    public void setFirebaseDeviceToken(String deviceToken) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(FIREBASE_DEVICE_TOKEN, deviceToken);
        editor.apply();
    }

    //this method will clear the shared prefs
    public void clearPreferences() {
        // Removes all eight profile keys in one edit; the Firebase token key is not touched.
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(KEY_NAME);
        editor.remove(KEY_BUSINESS_NAME);
        editor.remove(KEY_BUSINESS_ADDRESS);
        editor.remove(KEY_USER_EMAIL);
        editor.remove(KEY_SUB);
        editor.remove(KEY_SDI_CODE);
        editor.remove(KEY_PHONE);
        editor.remove(KEY_VAT);

        // A single apply makes all removals take effect together, so readers never see some
        // profile keys gone and others still present.
        editor.apply();
    }


    //methods to get data of logged in user from the SharedPrefs
    public String getEmail() {
        // An absent key reads as the text "-1", never as null, so an unset value looks the same as
        // a stored "-1".
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getString(KEY_USER_EMAIL, "-1");
    }

    public String getBusinessAddress() {
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getString(KEY_BUSINESS_ADDRESS, "-1");
    }

    public String getBusinessName() {
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getString(KEY_BUSINESS_NAME, "-1");
    }

    public String getName() {
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getString(KEY_NAME, "-1");
    }

    public String getSubId() {
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getString(KEY_SUB, "-1");
    }

    public String getPhone() {
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getString(KEY_PHONE, "-1");
    }

    public String getSdiCode() {
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getString(KEY_SDI_CODE, "-1");
    }

    public String getVat() {
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getString(KEY_VAT, "-1");
    }

    public String getFirebaseDeviceToken() {
        SharedPreferences preferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        // Returns "-1" until a token has been stored through setFirebaseDeviceToken.
        return preferences.getString(FIREBASE_DEVICE_TOKEN, "-1");
    }
}
