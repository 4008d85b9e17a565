/*
 * Runs on the UI thread after a password reset succeeds, returning the activity to password login
 * with the reset phone number filled in.
 */
package com.ralbetec.accountlib.account.siory;

import ui.ToastUtils;

public class ResetPasswordSuccessTask implements Runnable {
    public final ResetPasswordTask task;

    public ResetPasswordSuccessTask(ResetPasswordTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ToastUtils.showToast("密码已重置，请登录");
        // 回到账号密码登录并填入手机号
        task.activity.loginMode = 1;
        task.activity.updateViewsForMode();
        // Must follow updateViewsForMode, which clears phone1Text in mode 1.
        task.activity.phone1Text.setText(task.phone);
    }
}
