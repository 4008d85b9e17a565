/*
 * Creates the SDK entry point as an AccountApi; the three-argument overload passes a fixed default
 * app id literal.
 */
package com.ralbetec.accountlib.api;

import android.app.Activity;

import sdkapi.AccountApi;

public class APIFactory {
    public static IRalbetecAPI initAPI(Activity activity, String id, String key) {
        return initAPI(activity, id, key, "your_app_id");
    }

    public static IRalbetecAPI initAPI(Activity activity, String id, String key, String sioryAppId) {
        return new AccountApi(activity, id, key, sioryAppId);
    }
}
