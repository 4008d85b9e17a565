package com.ralbetec.accountlib.api;

public interface ICallback {
    void onLoginSuccess();

    void onLogoutSuccess();

    void onIdentifyResult(int ret, String sdkOpenId, int status, String ext);
}
