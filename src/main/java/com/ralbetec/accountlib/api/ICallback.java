/*
 * Callback the host sets through setCallback to receive login, logout and identity-check results.
 */
package com.ralbetec.accountlib.api;

public interface ICallback {
    void onLoginSuccess();

    void onLogoutSuccess();

    void onIdentifyResult(int status, String personalInfo, int age, String message);
}
