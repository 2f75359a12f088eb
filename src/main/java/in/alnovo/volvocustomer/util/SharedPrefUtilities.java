/*
 * Wraps the private SharedPreferences file named by PREFERENCES and offers typed getters and
 * setters. The keys are the constants declared here or any key a caller supplies. Every read
 * supplies a fallback (empty string, 0, false or AppConstants.DEFAULT_TIMESTAMP), so a missing key
 * never yields null. Every write opens a fresh editor, stores its values and commits with apply.
 * apply updates the in-memory copy at once and writes to disk in the background.
 */
package in.alnovo.volvocustomer.util;

import android.content.Context;
import android.content.SharedPreferences;

import in.alnovo.volvocustomer.model.AppConstants;

import java.util.HashMap;

public class SharedPrefUtilities {
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String LICENSE = "license";
    public static final String STATE = "state";
    public static final String PIN = "pin";
    public static final String API_END_POINT = "api";
    public static final String PREFERENCES = "KeyAccountManager";
    public static final String IS_SYNCED = "isSynced";
    public static final String LOGOUT = "logout";
    public static final String LAST_SYNC_OF_TICKETS = "lastSyncOfTickets";


    // User Information
    public static final String TOKEN = "token";
    public static final String USER_NAME = "userName";
    public static final String CONTACT_NUMBER_1 = "contactNumber1";
    public static final String CONTACT_NUMBER_2 = "contactNumber2";
    public static final String IS_PASSWORD_EXIST = "isPasswordExist";
    public static final String USER_TYPE = "userType";
    public static final String GCM_ID = "gcmId";
    public static final String DEVICE_ALIAS = "deviceAlias";
    public static final String IMEI_NUMBER = "imei";
    public static final String EMAIL = "email";
    public static final String USER_ID = "userId";

    /**
     * Opened once in the constructor. Instances opened with the same name in one process share the
     * underlying preferences, so a write through one instance is visible through the others.
     */
    private SharedPreferences sharedpreferences;
    /**
     * Reassigned by every setter, so it carries no state from one call to the next.
     */
    private SharedPreferences.Editor editor;

    public SharedPrefUtilities(Context context) {
        this.sharedpreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getLicense() {
        return this.sharedpreferences.getString(LICENSE, "");
    }

    public void setLicense(String license) {
        editor = this.sharedpreferences.edit();
        editor.putString(LICENSE, license);
        editor.apply();
    }

    public String getPin() {
        return this.sharedpreferences.getString(PIN, "");
    }

    public void setPin(String pin) {
        editor = this.sharedpreferences.edit();
        editor.putString(PIN, pin);
        editor.apply();
    }

    public String getString(String key) {
        return sharedpreferences.getString(key, "");
    }

    public int getInteger(String key) {
        return sharedpreferences.getInt(key, 0);
    }

    public Boolean getBoolean(String key) {
        return sharedpreferences.getBoolean(key, false);
    }

    public String getDate(String key) {
        // Falls back to AppConstants.DEFAULT_TIMESTAMP, read at call time, instead of an empty
        // string.
        return sharedpreferences.getString(key, AppConstants.DEFAULT_TIMESTAMP);
    }

    public void setValue(String key, String value) {
        editor = this.sharedpreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setValue(String key, boolean value) {
        editor = this.sharedpreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setValue(String key, int value) {
        editor = this.sharedpreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Writes every map entry except the TOKEN key in one batch with a single apply. A token that
     * is already stored is therefore never overwritten from this map.
     */
    public void setUsersInformation(HashMap<String, String> map) {
        editor = this.sharedpreferences.edit();
        for (String key : map.keySet()) {
            if (key.equals(TOKEN)) continue;
            editor.putString(key, map.get(key));
        }
        editor.apply();
    }

    /**
     * Reads back only five fields: user name, first contact number, address, city and state, each
     * defaulting to empty. Other keys stored by setUsersInformation are left out.
     */
    public HashMap<String, String> getUsersInformation() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(USER_NAME, this.sharedpreferences.getString(USER_NAME, ""));
        map.put(CONTACT_NUMBER_1, this.sharedpreferences.getString(CONTACT_NUMBER_1, ""));
        map.put(ADDRESS, this.sharedpreferences.getString(ADDRESS, ""));
        map.put(CITY, this.sharedpreferences.getString(CITY, ""));
        map.put(STATE, this.sharedpreferences.getString(STATE, ""));
        return map;
    }

    /**
     * Removes every key in the file, including the token and the end point, so later reads return
     * their fallbacks.
     */
    public void clearPreferences() {
        editor = this.sharedpreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * When no end point has been stored, the built-in default base URL is returned.
     */
    public String getApiEndPoint() {
        return sharedpreferences.getString(API_END_POINT, "http://api.example:8081/");
    }


}
