/*
 * Requests an SMS code for one phone and scene off the UI thread and hands the outcome back to the
 * UI thread. requestSmsCode creates it with scene LOGIN, REGISTER or RESET_PWD and the mode 2, 3
 * or 5 whose button it disabled; the button and mode travel on to SmsCodeResultTask, or to
 * SmsCodeFailedTask when anything throws.
 */
package com.ralbetec.accountlib.account.siory;

import android.util.Log;
import android.widget.Button;

import net.rentarex.RequestFactory;

import app.base.BaseActivity;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

// 发送手机验证码线程
public class SendSmsCodeTask implements Runnable {
    public final LoginActivity activity;
    public final String phone;
    public final String scene;
    public final int mode;
    public final Button button;

    public SendSmsCodeTask(LoginActivity activity, String phone, String scene, int mode, Button button) {
        this.activity = activity;
        this.phone = phone;
        this.scene = scene;
        this.mode = mode;
        this.button = button;
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject();
            body.put("phone", phone);
            body.put("scene", scene);
            Request request = RequestFactory.buildJsonRequest("auth/sdk/sms/send", body);
            Response response = null;
            try {
                response = BaseActivity.httpClient.newCall(request).execute();
                JSONObject resp = new JSONObject(response.body().string());
                Log.i(LoginActivity.TAG, "[code which=" + mode + "]响应=" + resp.toString());
                // The msg is read from every response, but SmsCodeResultTask only shows it on
                // failure.
                String respMsg = resp.optString("msg", "验证码发送失败，请稍后重试");
                final boolean ok = RequestFactory.isSuccess(resp);
                activity.uiHandler.post(new SmsCodeResultTask(SendSmsCodeTask.this, ok, respMsg));
            } finally {
                if (response != null) response.close();
            }
        } catch (Exception e) {
            activity.uiHandler.post(new SmsCodeFailedTask(SendSmsCodeTask.this));
        }
    }
}
