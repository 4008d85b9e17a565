/*
 * Delivers an identity verification result to the host callback. LoginActivity posts an instance
 * to its UI handler, and run reads AccountApi.callback at that moment, skips delivery when it is
 * null, and passes an empty string in place of a null personalInfo.
 */
package com.ralbetec.accountlib.account.siory;

import sdkapi.AccountApi;

import com.ralbetec.accountlib.api.ICallback;

public class IdentifyResultTask implements Runnable {
    public final int status;
    public final String personalInfo;
    public final int age;
    public final String message;

    public IdentifyResultTask(LoginActivity activity, int status, String personalInfo, int age, String message) {
        this.status = status;
        this.personalInfo = personalInfo;
        this.age = age;
        this.message = message;
    }

    @Override
    public void run() {
        final ICallback cb = AccountApi.callback;
        if (cb != null) {
            cb.onIdentifyResult(status, personalInfo != null ? personalInfo : "", age, message);
        }
    }
}
