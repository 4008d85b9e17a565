/*
 * Tests MainActivity as a shell around the game page: the startup overlay and SDK init, the debug
 * buttons, injection of the logged-in user into the page, the ZTShell JavaScript bridge, and back
 * and close handling. Helpers read the WebView's last evaluated script through the Robolectric
 * shadow. They call bridge methods by reflection, the way page script would. Delays such as the
 * overlay, the 800 ms bring-to-front and the 2500 ms cold-start injection are checked just before
 * and after their moment with idle.
 */
package com.telriza.zhetianmud.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralbetec.accountlib.account.siory.LoginActivity;
import com.ralbetec.accountlib.analytics.Analytics;
import com.ralbetec.accountlib.api.APIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import account.UserStorage;
import platform.PlatformStub.User;

public class ShellTest extends StubbedTest {
    static WebView webView(MainActivity main) {
        return main.findViewById(R.id.webview);
    }

    static String lastJs(MainActivity main) {
        return shadowOf(webView(main)).getLastEvaluatedJavascript();
    }

    /** The user that the last injection script stores. */
    static JSONObject injected(MainActivity main) throws Exception {
        String js = lastJs(main);
        // Takes the text between the last "})(" and the final ")", which is the argument of the
        // wrapper call. It wraps that in brackets so JSONArray parses it as one JSON string, then
        // parses the string itself. A script ending })("{\"uid\":5}") gives the object with uid 5.
        return new JSONObject(new JSONArray("[" + js.substring(js.lastIndexOf("})(") + 3, js.length() - 1) + "]").getString(0));
    }

    /** What the game page does: a call of window.ZTShell.name(args). */
    static Object bridge(MainActivity main, String name, String... args) throws Exception {
        Object shell = shadowOf(webView(main)).getJavascriptInterface("ZTShell");
        // The bridge methods used here take String parameters only, so the signature is
        // args.length String types. A wrong count throws NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = shell.getClass().getMethod(name, types);
        // setAccessible lets the call through even when the interface object's class is not
        // public.
        method.setAccessible(true);
        return method.invoke(shell, (Object[]) args);
    }

    @Test
    public void startShowsHealthNoticeInitsSdkAndOpensLogin() {
        MainActivity main = launch();
        FrameLayout content = main.findViewById(android.R.id.content);
        // Two children: the page and the health-notice overlay. At 700 ms nothing has started; by
        // 2000 ms the overlay is gone and the login screen has opened.
        assertEquals(2, content.getChildCount());
        assertTrue(log(main).contains("initAPI 成功"));
        assertEquals("https://game.example/", shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(main).getSettings().getMixedContentMode());
        idle(700);
        assertNull(shadowOf(main).peekNextStartedActivity());
        idle(1300);
        assertEquals(1, content.getChildCount());
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals(View.VISIBLE, login.area1.getVisibility());
        // Without a stored session, login opens on the password form with no auto-login overlay.
        assertEquals(View.GONE, login.autologinLayout.getVisibility());
    }

    @Test
    public void loginButtonOpensSdkLogin() {
        MainActivity main = launch();
        main.findViewById(R.id.btn_login).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void userInfoButtonLogsUserWithTokenMasked() throws Exception {
        storedSession(user("13900000001", 2));
        MainActivity main = launch();
        String token = UserStorage.INSTANCE.readUserInfo().getString("token");
        main.findViewById(R.id.btn_userinfo).performClick();
        // The log shows the first 8 and last 4 characters of the 48-character token, substring(44)
        // being the last 4, and not the whole token.
        assertTrue(log(main).contains(token.substring(0, 8) + "…" + token.substring(44) + "(len=48)"));
        assertFalse(log(main).contains(token));
    }

    @Test
    public void identifyButtonLogsStatusPiAndSi() throws Exception {
        MainActivity main = launch();
        User user = user("13900000002", 2);
        realLogin(main, user);
        main.findViewById(R.id.btn_online).performClick();
        // Once logged in, the online report carries the user's pi; its si is what the identify
        // button must then print.
        await(() -> stub.online.size() > 0 && user.pi.equals(stub.online.get(stub.online.size() - 1).optString("pi")));
        String si = stub.online.get(stub.online.size() - 1).getString("si");
        main.findViewById(R.id.btn_identify).performClick();
        // Status 2 is logged with the adult label.
        assertTrue(log(main).contains("getIdentifyStatus() = 2 成年"));
        assertTrue(log(main).contains("nppa pi=" + user.pi + " si=" + si));
    }

    @Test
    public void onlineButtonReportsGameOnline() throws Exception {
        MainActivity main = launch();
        int before = stub.online.size();
        main.findViewById(R.id.btn_online).performClick();
        assertTrue(log(main).contains("→ reportOnline()"));
        await(() -> stub.online.size() > before);
        JSONObject report = stub.online.get(before);
        assertEquals(2, report.getInt("ct"));
        assertEquals(32, report.getString("si").length());
        assertFalse(report.getString("di").isEmpty());
    }

    @Test
    public void loginCallbackInjectsUserAndBringsShellToFront() throws Exception {
        MainActivity main = launch();
        User user = user("13900000003", 2);
        realLogin(main, user);
        await(() -> log(main).contains("[callback] onLoginSuccess"));
        // The injected script carries the same uid, token, identifyStatus and pi that storage and
        // the stub hold, and passes them to the page's login hook.
        JSONObject payload = injected(main);
        assertEquals(user.uid, payload.getInt("uid"));
        assertEquals(UserStorage.INSTANCE.readUserInfo().getString("token"), payload.getString("token"));
        assertEquals(2, payload.getInt("identifyStatus"));
        assertEquals(user.pi, payload.getString("pi"));
        assertTrue(lastJs(main).contains("window.__ZT_SIORY_LOGIN__(u)"));
        idle(800);
        Intent front = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // 800 ms after the callback the shell starts itself with REORDER_TO_FRONT, which brings
        // the existing instance forward above the login screen.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void loginOnAPageOfAnotherSiteIsNotInjected() throws Exception {
        MainActivity main = launch();
        // Injection is limited to the game's own site. After loading another host the log names
        // the skip and no script is evaluated.
        webView(main).loadUrl("https://other.example/");
        realLogin(main, user("13900000009", 2));
        await(() -> log(main).contains("[callback] onLoginSuccess"));
        assertTrue(log(main).contains("注入跳过：当前页面不是游戏服 https://other.example/"));
        assertNull(lastJs(main));
    }

    @Test
    public void sameUserIsNotInjectedTwiceWithinFiveSeconds() throws Exception {
        MainActivity main = launch();
        User user = user("13900000004", 2);
        realLogin(main, user);
        await(() -> log(main).contains("[callback] onLoginSuccess"));
        main.findViewById(R.id.btn_inject).performClick();
        // A repeat with the same data within five seconds is skipped; after the real five-second
        // sleep the same user goes in again.
        assertTrue(log(main).contains("注入跳过：与上次完全相同"));
        Thread.sleep(5000);
        // Clearing the analytics user first shows that a manual injection sets Analytics.userId
        // back to the uid.
        Analytics.clearUser();
        main.findViewById(R.id.btn_inject).performClick();
        // Counts how often the manual-injection line for this uid appears in the log; the regex
        // escapes its parentheses.
        assertEquals(2, log(main).split("→ 注入游戏\\(原因=手动\\)：uid=" + user.uid).length - 1);
        assertEquals(String.valueOf(user.uid), Analytics.userId);
    }

    @Test
    public void coldStartInjectsStoredUserAfterPageFinished() throws Exception {
        User user = user("13900000005", 2);
        storedSession(user);
        MainActivity main = launch();
        // onPageFinished is called by hand, since the shadow WebView runs no page load. The
        // cold-start injection is absent at 2400 ms and present at 2500 ms.
        shadowOf(webView(main)).getWebViewClient().onPageFinished(webView(main), "https://game.example/");
        idle(2400);
        assertNull(lastJs(main));
        idle(100);
        assertEquals(user.uid, injected(main).getInt("uid"));
        assertTrue(log(main).contains("原因=冷启动"));
    }

    @Test
    public void coldStartWithoutTokenSkipsInjectionAndOpensLogin() {
        MainActivity main = launch();
        idle(1000);
        // Drains the login screen started at launch, so the one read later must come from the
        // cold-start path.
        shadowOf(main).getNextStartedActivity();
        shadowOf(webView(main)).getWebViewClient().onPageFinished(webView(main), "https://game.example/");
        idle(2500);
        assertTrue(log(main).contains("注入跳过：getUserInfo 里没有 token"));
        assertNull(lastJs(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void identifyCallbackInjectsIdentifiedUser() throws Exception {
        MainActivity main = launch();
        LoginActivity login = realLogin(main, user("13900000006", 0));
        login.identifyNameText.setText("王五");
        login.identifyIdText.setText("110105199003071239");
        login.identify4Btn.performClick();
        await(() -> log(main).contains("[callback] onIdentifyResult status=2"));
        // After real-name succeeds, the page receives the user again with identifyStatus 2.
        assertEquals(2, injected(main).getInt("identifyStatus"));
    }

    @Test
    public void switchAccountLogsOutClearsPageAndOpensLoginAgain() throws Exception {
        MainActivity main = launch();
        realLogin(main, user("13900000007", 2));
        await(() -> log(main).contains("[callback] onLoginSuccess"));
        idle(800);
        // Drains the bring-to-front intent, so the next started activity read is the one
        // switchAccount schedules.
        shadowOf(main).getNextStartedActivity();
        bridge(main, "switchAccount");
        assertTrue(log(main).contains("onLogoutSuccess"));
        assertTrue(lastJs(main).contains("localStorage.removeItem('siory_user')"));
        idle(600);
        // switchAccount opens login again 600 ms after logging out. A logout made through the API,
        // not the bridge, opens nothing.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        APIFactory.initAPI(main, "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_APP_ID").logout();
        idle(600);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bridgeGivesUidChannelOpensUserCenterAndClearsOnExit() throws Exception {
        MainActivity main = launch();
        // Before any login sdkUid is "-1", the stored uid of no user.
        assertEquals("-1", bridge(main, "sdkUid"));
        assertEquals("siory_official", bridge(main, "channel"));
        User user = user("13900000008", 2);
        realLogin(main, user);
        assertEquals(String.valueOf(user.uid), bridge(main, "sdkUid"));
        idle(800);
        // Reads and discards every started intent, so the queue is empty before openUserCenter.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        bridge(main, "openUserCenter");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        bridge(main, "exitGame");
        assertTrue(lastJs(main).contains("localStorage.removeItem('siory_login_state')"));
        // exitGame clears the page's stored login state but leaves the activity running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void trackForwardsCustomEventsWithChannelAndNameCut() throws Exception {
        MainActivity main = launch();
        Analytics.onPrivacyAgreed();
        String longName = "boss_kill_" + "x".repeat(60);
        // The name is 10 plus 60 characters and is cut to 64 before the custom_ prefix. Props that
        // are not JSON still send, with channel defaulting to siory_official, while a channel
        // given in the props is kept.
        bridge(main, "track", longName, "{not json");
        bridge(main, "track", "level_up", "{\"channel\":\"cps\",\"lv\":3}");
        await(() -> sent("custom_" + longName.substring(0, 64), "") && sent("custom_level_up", ""));
        // Reading stub.events under the stub's lock, the lock other tests also take, keeps the
        // list steady while it is iterated.
        synchronized (stub) {
            for (JSONObject e : stub.events) {
                if (e.getString("event_name").equals("custom_" + longName.substring(0, 64))) {
                    assertEquals("siory_official", e.getJSONObject("props").getString("channel"));
                } else if (e.getString("event_name").equals("custom_level_up")) {
                    assertEquals("cps", e.getJSONObject("props").getString("channel"));
                    assertEquals(3, e.getJSONObject("props").getInt("lv"));
                }
            }
        }
    }

    @Test
    public void backGoesBackInPageThenClosingReportsOffline() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Two history entries let back step to the previous page instead of closing the activity.
        shadowOf(webView(main)).pushEntryToHistory("https://game.example/");
        shadowOf(webView(main)).pushEntryToHistory("https://game.example/map");
        main.onBackPressed();
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertFalse(main.isFinishing());
        int before = stub.online.size();
        main.findViewById(R.id.btn_online).performClick();
        await(() -> stub.online.size() > before);
        String si = stub.online.get(before).getString("si");
        // Destroying the activity sends an offline report with the si from the earlier online
        // report.
        controller.pause().stop().destroy();
        await(() -> stub.offline.stream().anyMatch(r -> si.equals(r.optString("si"))));
    }
}
