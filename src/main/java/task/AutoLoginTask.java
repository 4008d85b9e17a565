/*
 * Checks a saved session with the server and either completes login or falls back to manual login.
 * run makes one blocking OkHttp call and parses the reply as JSON. A valid session stores the user
 * data, sets login state 1, reloads UserSession and finishes the activity. Any other reply, or any
 * exception, overwrites stored user info with uid -1, sets login state 0, sends message 4 and
 * posts a toast. All UI work goes through the activity's uiHandler rather than running on the
 * thread that executes run.
 */
package task;

import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ralbetec.accountlib.account.siory.LoginActivity;

import account.UserSession;
import account.UserStorage;
import app.base.BaseActivity;
import net.rentarex.RequestFactory;
import sdkapi.AccountApi;
import ui.ToastUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/*自动登录*/
public class AutoLoginTask implements Runnable
{
    private final LoginActivity activity;

    public AutoLoginTask(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        try
        {
            Request req = RequestFactory.buildJsonRequest("auth/sdk/session/check", new JSONObject());
            try (Response resp = BaseActivity.httpClient.newCall(req).execute())
            {
                JSONObject rs = new JSONObject(resp.body().string());
                Log.i("RalbetecAccountlib.siory.login", "[auto login]响应=" + rs.toString());
                boolean ok = RequestFactory.isSuccess(rs);
                // optBoolean defaults to true, so a data object without an expired field counts as
                // expired; {"expired":false} logs in, while {} or a missing data object does not.
                boolean loggedIn = ok && rs.optJSONObject("data") != null && !rs.optJSONObject("data").optBoolean("expired", true);
                if (loggedIn)
                {
                    Log.i("RalbetecAccountlib.siory.login", "自动登录成功");
                    if (rs.optJSONObject("data") != null) LoginActivity.saveUserInfo(this.activity, rs.getJSONObject("data"));
                    AccountApi.saveLoginState(1);
                    UserSession.INSTANCE.loadUserInfo();
                    LoginActivity.trackAuthEvent(this.activity, "siory_login", "AUTO");
                    // The view change, the toast and finishWithResult run on uiHandler's thread,
                    // after run has already returned.
                    this.activity.uiHandler.post(() ->
                    {
                        this.activity.autologinLayout.setVisibility(View.GONE);
                        ToastUtils.showToast("自动登录成功");
                        this.activity.finishWithResult(true);
                    });
                    return;
                }
                // 未登录或会话过期，清除本地状态
                UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", "{\"uid\":-1}");
                AccountApi.saveLoginState(0);
                String err = RequestFactory.getErrorMessage(rs);
                Message msg = new Message();
                msg.what = 4;
                // Message 4 and the error toast go to the same handler, so the toast runs after
                // message 4 is handled.
                this.activity.uiHandler.sendMessage(msg);
                this.activity.uiHandler.post(new ToastUtils.ToastRunnable(err));
            }
        }
        catch (Exception e)
        {
            // This also catches a null body, non-JSON text, and exceptions from the success branch
            // before its return, so a half-finished auto login still ends logged out.
            e.printStackTrace();
            // 网络异常或响应不是 JSON：同样清除本地状态，回到账号密码登录
            UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", "{\"uid\":-1}");
            AccountApi.saveLoginState(0);
            this.activity.uiHandler.sendEmptyMessage(4);
            this.activity.uiHandler.post(new ToastUtils.ToastRunnable("自动登录失败，请重新登录"));
        }
    }
}
