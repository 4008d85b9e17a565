/*
 * The public surface of the SDK: login and payment screens, logout, privacy consent, the current
 * user's info and verification status, notices and online/offline reporting. Instances are
 * obtained from APIFactory, and results are delivered through the ICallback passed to setCallback.
 */
package com.ralbetec.accountlib.api;

import org.json.JSONObject;

/**
 * Public SDK entry interface
 */
public interface IRalbetecAPI {

    /**
     * Four distinct integer codes, 802 to 805, one per login-related flow.
     */
    int FOR_RESULT_LOGIN = 802;//Ordinary login
    int FOR_RESULT_LOGIN_ZT = 803;//Community integration
    int FOR_RESULT_LOGIN_ZT_CODE = 804;//Community verification code
    int FOR_RESULT_CREATE_ACCOUNT = 805;//Create a community account

    public abstract void openLogin();

    //Payment page
    public abstract void openPayPage(
            String tradeOrderNo,
            String gameName,
            String serverName,
            String orderName,
            int pricePoint,
            String callbackUrl,
            String ext);

    public abstract boolean logout();

    /**
     * Reports whether consent is on record; notifyPrivacyAgreed is the call that records it.
     */
    public abstract boolean hasPrivacyAgreed();

    /**
     * Call after the user agrees to the privacy policy.
     */
    public abstract void notifyPrivacyAgreed();

    //The current login user information
    public abstract JSONObject getUserInfo();

    //Real-name authentication status
    public abstract int getIdentifyStatus();

    //NPPA
    public abstract String getNppaPi();

    //NPPA
    public abstract String getNppaSi();

    public abstract void showNotice();

    public abstract void reportOnline();

    public abstract void reportOffline();

    public abstract void setCallback(ICallback callback);
}
