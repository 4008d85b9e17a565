/*
 * Singleton holding the signed-in user's uid, token, identify status and pi, loaded from the
 * stored user-info JSON through UserStorage. It also opens a preferences file named after the uid,
 * where a per-user nppa_si value is kept. loadUserInfo runs on first access to INSTANCE and again
 * whenever prefs is still null, so prefs follows the uid loaded last.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import app.base.BaseActivity;
import org.json.JSONObject;

public enum UserSession {


    INSTANCE;

    /**
     * -1 means no uid has been loaded; prefs is then the file named "-1".
     */
    public int uid = -1;
    public String token = "";
    public int identifyStatus = 0;
    public String personalInfo = "";
    public SharedPreferences prefs;

    UserSession() {
        loadUserInfo();
    }

    /**
     * Unlike getOrCreateNppaSi, this returns "" rather than making a value.
     */
    public String getNppaSi() {
        if (prefs == null) {
            loadUserInfo();
        }
        if (prefs == null) {
            return "";
        }
        return prefs.getString("nppa_si", "");
    }

    public String getOrCreateNppaSi() {
        if (prefs == null) {
            loadUserInfo();
        }
        if (prefs != null) {
            String si = prefs.getString("nppa_si", "");
            if (!TextUtils.isEmpty(si)) {
                return si;
            } else {
                // A UUID without its four dashes: 32 hex characters, saved so later calls return
                // the same value.
                String newSi = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("nppa_si", newSi).apply();
                return newSi;
            }

        } else {
            // With no prefs, every call gets a fresh value that is never saved.
            return UUID.randomUUID().toString().replace("-", "");
        }
    }


    /**
     * A null object, from an empty or unparsable file, leaves uid, token and identifyStatus
     * unchanged; the parsed object or null is returned.
     */
    public JSONObject loadUserInfo() {
        JSONObject jsObject = UserStorage.INSTANCE.readUserInfo();
        if (jsObject != null && jsObject.has("uid")) {
            uid = jsObject.optInt("uid");
        }
        if (jsObject != null && jsObject.has("token")) {
            token = jsObject.optString("token");
        }
        if (jsObject != null && jsObject.has("identifyStatus")) {
            identifyStatus = jsObject.optInt("identifyStatus");
        }
        // Unlike uid, token and identifyStatus, which keep old values when absent, pi is reset to
        // "".
        if (jsObject != null && jsObject.has("pi")) {
            personalInfo = jsObject.optString("pi", "");
        } else {
            personalInfo = "";
        }
        try {
            // For uid 42 the preferences file is "42". Any exception, such as having no current
            // activity, leaves prefs null so the getters try again.
            prefs = BaseActivity.getCurrentActivity().getSharedPreferences(String.valueOf(uid), Context.MODE_PRIVATE);
        } catch (Exception e) {
            prefs = null;
        }
        return jsObject;
    }


}
