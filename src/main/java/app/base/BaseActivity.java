/*
 * Base for the SDK's activities: each onCreate hides the title bar and stores the new activity in
 * a static field, and one OkHttpClient is created lazily and shared through another static field.
 * getCurrentActivity returns the most recently created activity, or AccountApi.activity if none
 * has been created yet. getHttpClient builds the client on first use when no activity has done so.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import okhttp3.OkHttpClient;

import http.HttpClientFactory;

import sdkapi.AccountApi;

/**
 * Defines base activity class
 */
public abstract class BaseActivity extends Activity{
    public static Activity activity;
    public static OkHttpClient httpClient;

    public static Activity getCurrentActivity() {
        if (BaseActivity.activity != null) {
            return BaseActivity.activity;
        }

        return AccountApi.activity;
    }

    public static OkHttpClient getHttpClient() {
        if (BaseActivity.httpClient == null) {
            httpClient = HttpClientFactory.create();
        }
        return BaseActivity.httpClient;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the system title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        BaseActivity.activity = this;

        if (BaseActivity.httpClient == null) {
            httpClient = HttpClientFactory.create();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
