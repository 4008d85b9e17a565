/*
 * Sends the password change request off the UI thread and reports back through the activity's
 * uiHandler. The phone is fixed at construction, while the code and new password are read from the
 * activity's fields when run starts. Success posts ResetPasswordSuccessTask; a non-success
 * response toasts the server's msg or a default, and any exception, including a body that isn't
 * JSON, toasts a generic error.
 */
package com.ralbetec.accountlib.account.siory;

import android.util.Log;

import net.rentarex.RequestFactory;

import app.base.BaseActivity;

import ui.ToastUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

// 重置密码线程
public class ResetPasswordTask implements Runnable {
    public final LoginActivity activity;
    public final String phone;

    public ResetPasswordTask(LoginActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject();
            body.put("phone", phone);
            body.put("code", activity.code5Text.getText().toString());
            // The new password goes out under the key pwd, unlike the password key used by login
            // and registration.
            body.put("pwd", activity.pwd5Text.getText().toString());
            Request request = RequestFactory.buildJsonRequest("auth/sdk/password/change", body);
            Response response = null;
            try {
                response = BaseActivity.httpClient.newCall(request).execute();
                JSONObject resp = new JSONObject(response.body().string());
                Log.i(LoginActivity.TAG, "[reset pwd]响应=" + resp.toString());
                final boolean ok = RequestFactory.isSuccess(resp);
                if (ok) {
                    activity.uiHandler.post(new ResetPasswordSuccessTask(ResetPasswordTask.this));
                } else {
                    String respMsg = resp.optString("msg", "重置密码失败，请稍后重试");
                    activity.uiHandler.post(new ToastUtils.ToastRunnable(respMsg));
                }
            } finally {
                // The response is closed here on both outcomes and also when parsing throws.
                if (response != null) response.close();
            }
        } catch (Exception e) {
            activity.uiHandler.post(new ToastUtils.ToastRunnable("重置密码异常，请稍后重试"));
        }
    }
}
