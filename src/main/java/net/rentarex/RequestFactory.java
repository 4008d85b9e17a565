/*
 * Builds authenticated POST requests to the platform's account and sdk/intf endpoints and
 * interprets their JSON replies. Both builders reload the user session first, so the bearer token
 * reflects the latest stored login. isSuccess treats a code of 0 as success, and getErrorMessage
 * maps a failed or expired reply to a user-facing message.
 */
package net.rentarex;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import account.UserSession;

public final class RequestFactory {
    private static final String CODE = "code";
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    public static Request buildJsonRequest(String intf, JSONObject data) {
        UserSession session = UserSession.INSTANCE;
        // Reloaded before reading the token, so a login stored since the last request is picked
        // up.
        session.loadUserInfo();

        RequestBody body = RequestBody.create(data.toString(), jsonMediaType);
        Request.Builder builder = new Request.Builder()
                .url("https://www.platform.example/account/" + intf)
                .post(body)
                .header("X-Siory-Client", "sdk")
                .header("Accept", "application/json");
        String token = session.token;
        // Anonymous requests are sent without an Authorization header rather than with an empty
        // bearer.
        if (token != null && token.length() > 0) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder.build();
    }

    public static Request buildFormRequest(String intf, FormBody.Builder formBuilder) {
        UserSession session = UserSession.INSTANCE;
        session.loadUserInfo();

        Request.Builder builder = new Request.Builder()
                .url("https://www.platform.example/sdk/intf/" + intf)
                .post(formBuilder.build());
        String token = session.token;
        if (token != null && token.length() > 0) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder.build();
    }

    public static boolean isSuccess(JSONObject result) {
        if (result == null) {
            return false;
        }
        // A missing code becomes -1, so {} is a failure and {"code":0} a success.
        return result.optInt(CODE, -1) == 0;
    }

    public static String getErrorMessage(JSONObject result) {
        JSONObject data = result.optJSONObject("data");
        // An expired session in data takes priority over the code: NO_TOKEN, JWT_EXPIRED and
        // SESSION_EXPIRED get their own messages and any other reason gets the generic one.
        // Otherwise a failed reply shows the server's msg, or the generic message when msg is
        // absent.
        if (data != null && data.optBoolean("expired", false)) {
            String reason = data.optString("reason", "");
            if ("NO_TOKEN".equals(reason)) {
                return "请先登录";
            }
            if ("JWT_EXPIRED".equals(reason)) {
                return "登录已过期，请重新登录";
            }
            if ("SESSION_EXPIRED".equals(reason)) {
                return "登录已失效，请重新登录";
            }
            return "自动登录已过期，请重新登录";
        }
        if (!isSuccess(result)) {
            return result.optString("msg", "自动登录已过期，请重新登录");
        }
        return "自动登录已过期，请重新登录";
    }
}
