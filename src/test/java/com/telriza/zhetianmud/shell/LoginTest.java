/*
 * Drives the SDK's LoginActivity through each of its panels against the platform stub: password
 * login, code login, registration, reset, real-name entry, auto-login and the agreement pages.
 * Each test opens the screen from a launched MainActivity, fills the bound fields and clicks. It
 * then waits with await, or advances the clock with idle, for the background request and its
 * main-thread result. Outcomes are read from the result code, the stored user JSON, the login
 * status, toasts, the stub's records and MainActivity's log.
 */
package com.telriza.zhetianmud.shell;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.io.IOException;

import com.ralbetec.accountlib.account.siory.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import account.PrivacyConsent;
import account.UserStorage;
import app.base.BaseActivity;
import okhttp3.OkHttpClient;
import platform.PlatformStub.User;
import sdkapi.AccountApi;

public class LoginTest extends StubbedTest {
    /**
     * Reads the user JSON that UserStorage keeps, where a finished login, register or reset leaves
     * uid, phone and identifyStatus; uid -1 means no user.
     */
    static JSONObject stored() {
        return UserStorage.INSTANCE.readUserInfo();
    }

    /**
     * Clicks a get-code button and waits until the stub has issued a code under the key
     * phone|scene. For example, a LOGIN request for number P is found under "P|LOGIN". The code is
     * then typed in as a user would.
     */
    static String code(android.widget.Button button, String phone, String scene)
            throws InterruptedException {
        button.performClick();
        await(() -> stub.codes.containsKey(phone + "|" + scene));
        return stub.codes.get(phone + "|" + scene);
    }

    @Test
    public void passwordLoginStoresUserAndReturnsResult() throws Exception {
        MainActivity main = launch();
        User user = user("13800000002", 2);
        // With identify status 2 the login closes at once with RESULT_OK. Users given status 0
        // land on the real-name panel instead, as later tests show.
        LoginActivity login = realLogin(main, user);
        assertTrue(login.isFinishing());
        assertEquals(RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.uid, stored().getInt("uid"));
        assertEquals(1, UserStorage.INSTANCE.getLoginStatus());
        // The analytics event and the onLoginSuccess callback come from background work, so both
        // are awaited, not asserted at once.
        await(() -> sent("siory_login", user.uid) && log(main).contains("onLoginSuccess"));
    }

    @Test
    public void smsCodeCountsDownAndButtonComesBackOnRefusal() throws Exception {
        LoginActivity login = openLogin(launch());
        login.gotoDynamicBtn.performClick();
        assertEquals(VISIBLE, login.area2.getVisibility());
        login.phone2Text.setText("13800000003");
        login.getCode2Btn.performClick();
        // The button is disabled at the click, before any answer, so a second tap cannot request
        // another code.
        assertFalse(login.getCode2Btn.isEnabled());
        await(() -> "60s".equals(login.getCode2Btn.getText().toString()));
        assertEquals("验证码已发送", toast());
        // Advancing the clock by the whole 60 second countdown brings the button back enabled with
        // its first label.
        idle(60000);
        assertTrue(login.getCode2Btn.isEnabled());
        assertEquals("获取验证码", login.getCode2Btn.getText().toString());

        // A stub user with this phone exists, so the REGISTER-scene request is refused. The
        // refusal must re-enable the button and restore its label instead of starting a countdown.
        user("13800000004", 0);
        login.createAccount2Btn.performClick();
        login.phone3Text.setText("13800000004");
        login.getCode3Btn.performClick();
        await(() -> login.getCode3Btn.isEnabled());
        assertEquals("该手机号已注册", toast());
        assertEquals("获取验证码", login.getCode3Btn.getText().toString());
    }

    @Test
    public void quickLoginWithCodeLogsInNewUserAndAsksRealName() throws Exception {
        LoginActivity login = openLogin(launch());
        login.gotoDynamicBtn.performClick();
        // Consent comes first; without it the login buttons show the read-the-agreement toast, as
        // the last test checks.
        login.checkBoxRead.setChecked(true);
        login.phone2Text.setText("13800000005");
        login.code2Text.setText(code(login.getCode2Btn, "13800000005", "LOGIN"));
        login.login2Btn.performClick();
        // The phone has no stub user yet. A code login stores it as the user and moves on to the
        // real-name panel, hiding area2.
        await(() -> login.area4.getVisibility() == VISIBLE);
        assertEquals("13800000005", stored().getString("phone"));
        assertEquals(GONE, login.area2.getVisibility());
    }

    @Test
    public void registerMakesAccountAndTracksIt() throws Exception {
        LoginActivity login = openLogin(launch());
        login.createAccountBtn.performClick();
        assertEquals(VISIBLE, login.area3.getVisibility());
        login.checkBoxRead.setChecked(true);
        login.phone3Text.setText("13800000006");
        login.code3Text.setText(code(login.getCode3Btn, "13800000006", "REGISTER"));
        login.pwd3Text.setText("regpass99");
        login.create3Btn.performClick();
        await(() -> login.area4.getVisibility() == VISIBLE);
        int uid = stored().getInt("uid");
        assertEquals("regpass99", stub.users.get("13800000006").password);
        assertEquals(1, UserStorage.INSTANCE.getLoginStatus());
        await(() -> sent("siory_register", uid));
    }

    @Test
    public void forgottenPasswordResetsAndReturnsToPasswordModeWithPhone() throws Exception {
        LoginActivity login = openLogin(launch());
        User user = user("13800000007", 0);
        // The phone typed in the password form is carried over to the reset form when
        // forget-password is clicked.
        login.phone1Text.setText(user.phone);
        login.forgetPwdBtn.performClick();
        assertEquals(VISIBLE, login.area5.getVisibility());
        assertEquals(user.phone, login.phone5Text.getText().toString());
        login.code5Text.setText(code(login.getCode5Btn, user.phone, "RESET_PWD"));
        login.pwd5Text.setText("newpass22");
        login.resetPwdBtn.performClick();
        // After reset the screen returns to area1 with the same phone filled in, and the stub user
        // now holds the new password.
        await(() -> login.area1.getVisibility() == VISIBLE);
        assertEquals(user.phone, login.phone1Text.getText().toString());
        assertEquals("密码已重置，请登录", toast());
        assertEquals("newpass22", user.password);
    }

    @Test
    public void realNameAfterLoginClosesWithIdentifyAndLoginCallbacks() throws Exception {
        MainActivity main = launch();
        User user = user("13800000008", 0);
        LoginActivity login = realLogin(main, user);
        assertEquals(VISIBLE, login.area4.getVisibility());
        login.identifyNameText.setText("张三");
        login.identifyIdText.setText("110105199003071239");
        login.identify4Btn.performClick();
        // The identify answer comes from a request, so the test waits for finishing. The stored
        // identifyStatus 2 then matches the status passed to the callback.
        await(login::isFinishing);
        assertEquals(RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(2, stored().getInt("identifyStatus"));
        await(() -> log(main).contains("onIdentifyResult status=2") && log(main).contains("onLoginSuccess"));
        await(() -> sent("siory_identify", user.uid));
    }

    @Test
    public void pendingRealNameIsPolledUntilResolved() throws Exception {
        MainActivity main = launch();
        User user = user("13800000009", 0);
        LoginActivity login = realLogin(main, user);
        assertEquals(VISIBLE, login.area4.getVisibility());
        // The stub answers the next identify as pending. The activity keeps polling with
        // identifying true and the button disabled, until the status resolves to 1 and the screen
        // closes.
        stub.makeNextIdentifyPending();
        login.identifyNameText.setText("李四");
        login.identifyIdText.setText("110105201501010017");
        login.identify4Btn.performClick();
        await(() -> login.identifying);
        assertFalse(login.identify4Btn.isEnabled());
        await(login::isFinishing);
        assertEquals(1, stored().getInt("identifyStatus"));
        await(() -> log(main).contains("onIdentifyResult status=1"));
    }

    @Test
    public void realNameRefusedShowsMessageAndEnablesButton() throws Exception {
        LoginActivity login = realLogin(launch(), user("13800000010", 0));
        assertEquals(VISIBLE, login.area4.getVisibility());
        // Clearing the stub's sessions under its lock makes the token unknown there, so the
        // identify request is refused with the please-log-in message.
        synchronized (stub) {
            stub.sessions.clear();
        }
        login.identifyNameText.setText("张三");
        login.identifyIdText.setText("110105199003071239");
        login.identify4Btn.performClick();
        assertFalse(login.identify4Btn.isEnabled());
        await(() -> login.identify4Btn.isEnabled());
        assertEquals("请先登录", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void autoLoginWithStoredSessionClosesWithResult() throws Exception {
        User user = user("13800000012", 2);
        storedSession(user);
        MainActivity main = launch();
        // With a stored session MainActivity does not log in by itself, as its log line shows; the
        // auto-login happens inside LoginActivity.
        idle(1000);
        assertTrue(log(main).contains("跳过自动登录"));
        LoginActivity login = openLogin(main);
        // idle(0) runs the main-thread work queued at creation, which shows the auto-login
        // overlay. 3000 ms later the login completes and closes with RESULT_OK.
        idle(0);
        assertEquals(VISIBLE, login.autologinLayout.getVisibility());
        idle(3000);
        await(login::isFinishing);
        assertEquals(RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.phone, stored().getString("phone"));
    }

    @Test
    public void autoLoginExpiredFailedOrCancelledFallsBackToPasswordMode() throws Exception {
        // A stored user whose token the stub does not know, plus login status 1, makes
        // LoginActivity try auto-login with an expired token.
        UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", "{\"uid\":777,\"token\":\"stale\"}");
        AccountApi.saveLoginState(1);
        LoginActivity login = openLogin(launch());
        idle(3000);
        await(() -> "登录已失效，请重新登录".equals(toast()));
        assertEquals(GONE, login.autologinLayout.getVisibility());
        assertEquals(VISIBLE, login.area1.getVisibility());
        assertEquals(-1, stored().getInt("uid"));
        assertEquals(0, UserStorage.INSTANCE.getLoginStatus());

        storedSession(user("13800000015", 2));
        LoginActivity offline = openLogin(launch());
        OkHttpClient client = BaseActivity.httpClient;
        // The static client is swapped for one that fails every call. It is put back in finally so
        // the rest of this test has a network again.
        BaseActivity.httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> { throw new IOException("no network"); }).build();
        try {
            idle(3000);
            await(() -> "自动登录失败，请重新登录".equals(toast()));
        } finally {
            BaseActivity.httpClient = client;
        }
        assertEquals(GONE, offline.autologinLayout.getVisibility());
        assertEquals(VISIBLE, offline.area1.getVisibility());
        assertEquals(0, UserStorage.INSTANCE.getLoginStatus());

        UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", "{\"uid\":778,\"token\":\"stale\"}");
        AccountApi.saveLoginState(1);
        LoginActivity again = openLogin(launch());
        idle(0);
        assertEquals(VISIBLE, again.autologinLayout.getVisibility());
        // Cancel stops the pending auto-login: the form returns and status drops to 0. Even after
        // the 3000 ms delay the activity stays open.
        again.btnCancelAutoLogin.performClick();
        assertEquals("已停止自动登录", toast());
        assertEquals(VISIBLE, again.areaContent.getVisibility());
        assertEquals(0, UserStorage.INSTANCE.getLoginStatus());
        idle(3000);
        assertFalse(again.isFinishing());

        storedSession(user("13800000014", 2));
        MainActivity main = launch();
        main.findViewById(R.id.btn_login).performClick();
        ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Back during auto-login, then destroy. After the delay, a real second for background
        // threads and a final idle, the shell's log must still hold no onLoginSuccess.
        closed.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        closed.pause().stop().destroy();
        idle(3000);
        Thread.sleep(1000);
        idle(0);
        assertFalse(log(main).contains("onLoginSuccess"));
    }

    @Test
    public void agreementPagesConsentAndBackKey() {
        LoginActivity login = openLogin(launch());
        login.textRead1.performClick();
        assertEquals(VISIBLE, login.areaRead.getVisibility());
        // Each agreement link loads its own page into the same WebView inside areaRead; the back
        // button hides that area again.
        assertTrue(shadowOf(login.webView).getLastLoadedUrl().endsWith("agreement.html"));
        login.readBackBtn.performClick();
        assertEquals(GONE, login.areaRead.getVisibility());
        login.textRead2.performClick();
        assertTrue(shadowOf(login.webView).getLastLoadedUrl().endsWith("privacy.html"));

        // Consent is the checkbox state: ticking it is enough for PrivacyConsent to report
        // agreement.
        assertFalse(PrivacyConsent.isPrivacyAgreed(login));
        login.checkBoxRead.setChecked(true);
        assertTrue(PrivacyConsent.isPrivacyAgreed(login));

        // Back on the login screen closes it with RESULT_CANCELED, so the caller can tell a
        // dismissal from a login.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void checksShowTheirToastsAndServerRefusalItsMessage() throws Exception {
        LoginActivity login = openLogin(launch());
        // Each click below fixes one more input and meets the next check's toast. A number
        // starting 12 fails the phone check, and a five-character password fails the password
        // check.
        login.login1Btn.performClick();
        assertEquals("请先阅读用户协议和隐私政策", toast());
        login.checkBoxRead.setChecked(true);
        login.phone1Text.setText("12800000000");
        login.login1Btn.performClick();
        assertEquals("请正确填写手机号", toast());
        login.phone1Text.setText("13800000013");
        login.pwd1Text.setText("short");
        login.login1Btn.performClick();
        assertEquals("请正确填写密码", toast());
        login.pwd1Text.setText("wrongpass1");
        login.login1Btn.performClick();
        // A password that passes the local check reaches the stub and comes back refused with the
        // wrong-credentials message.
        await(() -> "账号或密码错误".equals(toast()));

        login.gotoDynamicBtn.performClick();
        login.phone2Text.setText("13800000013");
        login.code2Text.setText("12ab");
        login.login2Btn.performClick();
        assertEquals("请正确填写验证码", toast());

        // The real-name checks run while the identify panel is hidden. A Latin name fails the name
        // check. Id numbers that differ only in their last character are accepted in other tests
        // and refused here, so the final character is checked.
        login.identifyNameText.setText("Tom");
        login.identify4Btn.performClick();
        assertEquals("请正确填写真实姓名", toast());
        login.identifyNameText.setText("张三");
        login.identifyIdText.setText("110105199003071238");
        login.identify4Btn.performClick();
        assertEquals("请正确填写身份证号", toast());
    }
}
