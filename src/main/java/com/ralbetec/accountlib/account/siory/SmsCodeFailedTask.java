/*
 * Runs on the UI thread when sending a code threw, showing a fixed failure toast and restoring the
 * button so the user can retry.
 */
package com.ralbetec.accountlib.account.siory;

import ui.ToastUtils;

public class SmsCodeFailedTask implements Runnable {
    public final SendSmsCodeTask task;

    public SmsCodeFailedTask(SendSmsCodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ToastUtils.showToast("验证码发送失败，请稍后重试");
        LoginActivity.resetSmsButton(task.activity, task.button);
    }
}
