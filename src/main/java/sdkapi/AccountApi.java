/*
 * Implements the host-facing account API. The constructor stores the activity and partner
 * credentials in static fields and prepares analytics. It writes a logged-out local user when the
 * stored login status is -1, and starts analytics if privacy consent was already given. The other
 * methods rely on those statics: they open the login, payment and notice screens, read profile
 * fields from UserSession after reloading it, and post online and offline behavior reports on
 * background threads. The "nppa_si" identifier in the session prefs is created or read when going
 * online, and removed after a successful offline report or a logout.
 */
package sdkapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralbetec.accountlib.account.NoticeActivity;
import com.ralbetec.accountlib.account.siory.LoginActivity;
import com.ralbetec.accountlib.account.siory.PayActivity;
import com.ralbetec.accountlib.analytics.Analytics;
import com.ralbetec.accountlib.api.ICallback;
import com.ralbetec.accountlib.api.IRalbetecAPI;

import account.PrivacyConsent;
import account.UserSession;
import account.UserStorage;

import app.base.BaseActivity;
import net.rentarex.RequestFactory;
import sdk.util.DeviceIdProvider;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi implements IRalbetecAPI {
    /**
     * These fields are static, so each new instance overwrites the activity, callback and
     * credentials for every caller. EventFlushTask reads partnerId and partnerKey from here.
     */
    public static Activity activity;

    public static ICallback callback;

    public static String partnerId;
    public static String partnerKey;
    public static String channelId;

    public AccountApi(Activity act, String partnerId, String partnerKey, String channelId) {
        activity = act;
        AccountApi.partnerId = partnerId;
        AccountApi.partnerKey = partnerKey;
        AccountApi.channelId = channelId;
        // The credentials are assigned above before initLocalUser runs, because initLocalUser
        // returns early while either of them is null.
        Analytics.prepare(act);
        if (UserStorage.INSTANCE.getLoginStatus() == -1) {
            initLocalUser();
        }
        if (PrivacyConsent.isPrivacyAgreed(activity)) {
            Analytics.onPrivacyAgreed();
        }
        Log.i("AcmeAccountlib.api", "API初始化完成 privacyAgreed=" + PrivacyConsent.isPrivacyAgreed(activity));
    }

    @Override
    public void setCallback(ICallback callback) {
        AccountApi.callback = callback;
    }

    @Override
    public boolean hasPrivacyAgreed() {
        return activity != null && PrivacyConsent.isPrivacyAgreed(activity);
    }

    /**
     * 宿主在用户同意《用户协议与隐私政策》后调用。
     */
    @Override
    public void notifyPrivacyAgreed() {
        Log.i("AcmeAccountlib.api", "notifyPrivacyAgreed");
        Analytics.onPrivacyAgreed();
    }

    @Override
    public void openLogin() {
        Log.i("AcmeAccountlib.api", "API打开登录 privacyAgreed=" + (activity != null && PrivacyConsent.isPrivacyAgreed(activity)));
        Intent intent = new Intent(activity, LoginActivity.class);
        // Because the screen is started for a result, the host activity gets the login outcome in
        // onActivityResult.
        activity.startActivityForResult(intent, FOR_RESULT_LOGIN);
    }

    @Override
    public JSONObject getUserInfo() {
        // If loading the profile throws, the method returns {"uid":-1}. It returns null only if
        // building that fallback also fails.
        try {
            UserSession session = UserSession.INSTANCE;
            return session.loadUserInfo();
        } catch (Exception e) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid", -1);
                return jsonObject;
            } catch (Exception ex) {
            }

            return null;
        }
    }

    @Override
    public int getIdentifyStatus() {
        UserSession session = UserSession.INSTANCE;
        // Each getter reloads the session first so the field it returns reflects what is currently
        // stored.
        session.loadUserInfo();
        return session.identifyStatus;
    }

    /**
     * 获取 NPPA pi
     */
    @Override
    public String getNppaPi() {
        UserSession session = UserSession.INSTANCE;
        session.loadUserInfo();
        return session.personalInfo;
    }

    /**
     * 获取本地存储的 NPPA 身份标识 si
     */
    @Override
    public String getNppaSi() {
        UserSession session = UserSession.INSTANCE;
        session.loadUserInfo();
        return session.getNppaSi();
    }

    @Override
    public void openPayPage(String tradeOrderNo, String gameName, String serverName, String orderName, int pricePoint,
                            String callbackUrl, String ext) {
        // Without an activity or privacy consent, the payment screen is not opened and the caller
        // gets no signal beyond the log line.
        if (activity == null || !PrivacyConsent.isPrivacyAgreed(activity)) {
            Log.w("AcmeAccountlib.api", "openPayPage blocked: privacy not agreed");
            return;
        }
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tradeOrderNo", tradeOrderNo);
        intent.putExtra("gameName", gameName);
        intent.putExtra("serverName", serverName);
        intent.putExtra("orderName", orderName);
        // The extra keys differ from the parameter names: pricePoint goes under "amount",
        // callbackUrl under "info" and ext under "extBody".
        intent.putExtra("amount", pricePoint);
        intent.putExtra("info", callbackUrl);
        intent.putExtra("extBody", ext);
        activity.startActivity(intent);
    }

    @Override
    public void showNotice() {
        Intent intent = new Intent(activity, NoticeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 调 nppa 行为接口
     * @param path   接口相对路径（相对于 auth/sdk/，如 "nppa/behavior/online.go"）
     * @param useLocalSiForOffline true=下线时用本地存储的 si；false=上线时读取或生成 si
     */
    public static boolean postNppaBehavior(AccountApi api, String path, boolean useLocalSiForOffline) {
        try {
            UserSession session = UserSession.INSTANCE;
            session.loadUserInfo();

            String si;
            // Offline must reuse the si created when going online, so it never creates a new one.
            // Online creates an si when none is stored.
            if (useLocalSiForOffline) {
                // 下线：只用本地存储的 si，不生成
                si = session.getNppaSi();
                if (TextUtils.isEmpty(si)) {
                    Log.w("AcmeAccountlib.api", "reportOffline skipped: no local si");
                    return false;
                }
            } else {
                // 上线：读取或生成 si
                si = session.getOrCreateNppaSi();
            }

            String pi = session.personalInfo;
            JSONObject json = new JSONObject();
            json.put("si", si);
            // With stored personal info, the body carries ct 0 and pi. Otherwise it carries ct 2
            // and a di taken from the stored uuid, then the device id, then an empty string if
            // both are null.
            if (!TextUtils.isEmpty(pi)) {
                json.put("ct", 0);
                json.put("pi", pi);
            } else {
                String uuid = UserStorage.INSTANCE.getUuid();
                if (TextUtils.isEmpty(uuid)) {
                    uuid = DeviceIdProvider.getDeviceId(activity);
                }
                json.put("ct", 2);
                json.put("di", uuid == null ? "" : uuid);
            }

            // The path is normalized by dropping ".go" and adding a prefix when missing. For
            // example, "nppa/behavior/online.go" becomes "auth/sdk/nppa/behavior/online". replace
            // removes every ".go" occurrence, not only a trailing one.
            String apiPath = path.replace(".go", "");
            if (!apiPath.startsWith("auth/sdk/")) {
                apiPath = "auth/sdk/" + apiPath;
            }
            Request request = RequestFactory.buildJsonRequest(apiPath, json);

            try (Response response = BaseActivity.getHttpClient().newCall(request).execute()) {
                String body = response.body().string();
                JSONObject data = new JSONObject(body);
                Log.i("AcmeAccountlib.api", "[" + apiPath + "]响应=" + data.toString());
                if (RequestFactory.isSuccess(data)) {
                    // 下线成功后清除本地 si
                    if (useLocalSiForOffline) {
                        // prefs may still be null if the session has not loaded. Reloading gives
                        // the removal a store to act on.
                        if (session.prefs == null) {
                            session.loadUserInfo();
                        }
                        SharedPreferences prefs = session.prefs;
                        if (prefs != null) {
                            prefs.edit().remove("nppa_si").apply();
                        }
                    }
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            Log.e("AcmeAccountlib.api", "postNppaBehavior fail path=" + path, e);
            return false;
        }
    }

    /**
     * 游戏上线时调用，上报实时行为数据（si=身份标识、pi=实名信息）
     */
    @Override
    public void reportOnline() {
        UserSession session = UserSession.INSTANCE;
        session.loadUserInfo();
        // 预生成 si
        session.getOrCreateNppaSi();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on its own thread, so the caller is not blocked. The
                // result is only logged.
                boolean ok = postNppaBehavior(AccountApi.this, "nppa/behavior/online.go", false);
                Log.i("AcmeAccountlib.api", "reportOnline result=" + ok);
            }
        }).start();
    }

    /**
     * 游戏下线时调用，上报实时行为数据（用上线预生成的 si）
     */
    @Override
    public void reportOffline() {
        // Unlike reportOnline, nothing is created here. If no si is stored, postNppaBehavior
        // returns false without a request.
        UserSession session = UserSession.INSTANCE;
        session.loadUserInfo();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = postNppaBehavior(AccountApi.this, "nppa/behavior/offline.go", true);
                Log.i("AcmeAccountlib.api", "reportOffline result=" + ok);
            }
        }).start();
    }

    /**
     * 退出
     * @return 是否成功
     */
    @Override
    public boolean logout() {
        try {
            // The logout event is tracked before the analytics user is cleared.
            Analytics.track("siory_logout");
            Analytics.clearUser();
            UserSession session = UserSession.INSTANCE;
            if (session.prefs == null) {
                session.loadUserInfo();
            }
            // 登出时清除 nppa_si
            SharedPreferences prefs = session.prefs;
            if (prefs != null) {
                prefs.edit().remove("nppa_si").apply();
            }
            // 重置本地用户信息为未登录
            UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", "{\"uid\":-1}");
            saveLoginState(0);
            Log.i("AcmeAccountlib.api", "用户退出，目前登录状态=" + UserStorage.INSTANCE.getLoginStatus());
            // The callback is optional, and the success notification is sent only after storage
            // has been reset.
            if (callback != null) {
                callback.onLogoutSuccess();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 初始化本地未登录用户
     */
    public final void initLocalUser() {
        // This guards calls made before the constructor has assigned the credentials.
        if (partnerId == null || partnerKey == null) {
            Log.e("AcmeAccountlib.api", "API还未初始化");
            return;
        }
        UserSession session = UserSession.INSTANCE;
        session.loadUserInfo();
        try {
            UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", "{\"uid\":-1}");
            // The session is reloaded after the write so its in-memory fields match the new uid -1
            // profile.
            UserSession.INSTANCE.loadUserInfo();
            saveLoginState(0);
            Log.i("AcmeAccountlib.api", "[userInit] skip guest; local uid=-1");
        } catch (Exception e) {
            Log.e("AcmeAccountlib.api", "[userInit] local init failed", e);
        }
    }

    /**
     * Stores {"isLogin":n} in the login file. If building the JSON throws, the exception is
     * ignored and nothing is written.
     */
    public static void saveLoginState(int isLogin) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isLogin", isLogin);
            UserStorage.INSTANCE.writeFile("ralbetec_login", jsonObject.toString());
        } catch (JSONException e) {
        }
    }
}
