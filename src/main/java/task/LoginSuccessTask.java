/*
 * Closes the login screen after a successful login. It clears the identifying state, re-enables
 * identify4Btn and returns RESULT_OK with the session uid. Then it notifies AccountApi.callback,
 * if one is set, before finish.
 */
package task;

import android.content.Intent;

import com.ralbetec.accountlib.account.siory.LoginActivity;
import com.ralbetec.accountlib.api.ICallback;

import account.UserSession;
import sdkapi.AccountApi;

/*登录成功任务*/
public class LoginSuccessTask implements Runnable
{
    private final LoginActivity activity;

    public LoginSuccessTask(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        LoginActivity.setIdentifying(activity, false);
        activity.identify4Btn.setEnabled(true);
        Intent ir = new Intent();
        ir.putExtra("uid", UserSession.INSTANCE.uid);
        activity.setResult(LoginActivity.RESULT_OK, ir);
        ICallback cb = AccountApi.callback;
        if (cb != null) cb.onLoginSuccess();
        activity.finish();
    }
}
