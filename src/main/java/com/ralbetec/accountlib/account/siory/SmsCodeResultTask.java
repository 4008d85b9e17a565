/*
 * Applies a send-code outcome on the UI thread: success replaces any running countdown for that
 * mode with a new one, while failure shows the server message and restores the button.
 */
package com.ralbetec.accountlib.account.siory;

import android.os.CountDownTimer;
import android.widget.Button;

import task.CodeCountDownTimer;

import ui.ToastUtils;

public class SmsCodeResultTask implements Runnable {
    public final SendSmsCodeTask task;
    public final boolean success;
    public final String message;

    public SmsCodeResultTask(SendSmsCodeTask task, boolean success, String message) {
        this.task = task;
        this.success = success;
        this.message = message;
    }

    @Override
    public void run() {
        if (success) {
            ToastUtils.showToast("验证码已发送");
            LoginActivity activity = task.activity;
            Button button = task.button;
            int mode = task.mode;
            // 取消该模式下已有的倒计时
            CountDownTimer old;
            // Cancelling the old timer for the same mode keeps two countdowns from driving one
            // button.
            if (mode == 2) {
                old = activity.smsTimer2;
            } else if (mode == 3) {
                old = activity.smsTimer3;
            } else if (mode == 5) {
                old = activity.smsTimer5;
            } else {
                old = null;
            }
            if (old != null) old.cancel();
            button.setEnabled(false);
            // The new timer runs 60000 ms in 1000 ms ticks and is stored through setSmsTimer so
            // onDestroy can cancel it; a mode other than 2, 3 or 5 is not stored.
            CountDownTimer timer = new CodeCountDownTimer(activity, 60 * 1000L, 1000L, button, mode);
            activity.setSmsTimer(mode, timer);
            timer.start();
        } else {
            ToastUtils.showToast(message);
            LoginActivity.resetSmsButton(task.activity, task.button);
        }
    }
}
