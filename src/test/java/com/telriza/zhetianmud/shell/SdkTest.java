/*
 * Exercises the public IRalbetecAPI outside the login screen: init, consent, the pay page, the
 * notice, logout, getters, online and offline reports, and the analytics queue. Each test builds
 * the API on a launched MainActivity with the same four arguments the shell uses. It then checks
 * UserStorage, AccountApi's statics, the stub's order, online, offline and event lists, and
 * started activities. Background steps are awaited, or get a short real sleep before a negative
 * check.
 */
package com.telriza.zhetianmud.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralbetec.accountlib.account.NoticeActivity;
import com.ralbetec.accountlib.account.siory.PayActivity;
import com.ralbetec.accountlib.analytics.Analytics;
import com.ralbetec.accountlib.api.APIFactory;
import com.ralbetec.accountlib.api.IRalbetecAPI;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import account.UserSession;
import account.UserStorage;
import eventqueue.EventFlushTask;
import platform.PlatformStub.User;
import sdkapi.AccountApi;
import task.PayWebViewClient;

public class SdkTest extends StubbedTest {
    /**
     * Set by api() and used by helpers and tests that need the launching activity; null until
     * api() runs.
     */
    MainActivity main;

    /** The API as MainActivity makes it. */
    IRalbetecAPI api() {
        main = launch();
        return APIFactory.initAPI(main, "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_APP_ID");
    }

    /**
     * Consent comes first, because openPayPage starts nothing without it. The partner order number
     * is T plus the amount, so 650 gives T650, which the order test later finds at the stub.
     */
    PayActivity payPage(IRalbetecAPI api, int amount) {
        api.notifyPrivacyAgreed();
        api.openPayPage("T" + amount, "遮天", "一区", "月卡", amount, "", "ext1");
        return next(main, PayActivity.class);
    }

    static int drawableId(ImageView view) {
        // Reads the resource id a drawable was made from, so border images can be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void initKeepsPartnerValuesResetsUnloggedUserAndReadsConsent() {
        // A stored uid with no saved login status must be treated as not logged in, giving uid -1
        // and status 0 after init.
        UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", "{\"uid\":55,\"token\":\"t\"}");
        IRalbetecAPI api = api();
        assertEquals("YOUR_APP_KEY", AccountApi.partnerId);
        assertEquals("YOUR_APP_SECRET", AccountApi.partnerKey);
        assertEquals("YOUR_APP_ID", AccountApi.channelId);
        assertEquals(-1, api.getUserInfo().optInt("uid"));
        assertEquals(0, UserStorage.INSTANCE.getLoginStatus());
        assertFalse(api.hasPrivacyAgreed());
        api.notifyPrivacyAgreed();
        assertTrue(api.hasPrivacyAgreed());

        UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", "{\"uid\":56,\"token\":\"t\"}");
        AccountApi.saveLoginState(1);
        // With login status 1 saved, the three-argument init keeps the stored user, uid 56.
        assertEquals(56, APIFactory.initAPI(main, "YOUR_APP_KEY", "YOUR_APP_SECRET").getUserInfo().optInt("uid"));
    }

    @Test
    public void payPageShowsOrderAndCreatesItAtThePlatform() throws Exception {
        IRalbetecAPI api = api();
        api.openPayPage("T1", "遮天", "一区", "月卡", 650, "", "ext1");
        assertNull(shadowOf(main).getNextStartedActivity());
        PayActivity pay = payPage(api, 650);
        assertEquals("遮天 - 月卡", pay.orderNameText.getText().toString());
        assertEquals("一区", pay.serverNameText.getText().toString());
        // The amount is in hundredths of a yuan: 650 shows as 6.5元.
        assertEquals("6.5元", pay.payAmountText.getText().toString());

        pay.alipayBtn.performClick();
        assertEquals(R.mipmap.pay_border_blue, drawableId(pay.alipayBorder));
        assertEquals(R.mipmap.pay_border_gray, drawableId(pay.wxBorder));
        pay.wxBtn.performClick();
        assertEquals(R.mipmap.pay_border_gray, drawableId(pay.alipayBorder));
        assertEquals(R.mipmap.pay_border_blue, drawableId(pay.wxBorder));

        // Both clicks land while this thread holds the stub's lock. The second meets the creating
        // guard and its please-wait toast, and one order is added, not two.
        int before = stub.orders.size();
        synchronized (stub) {
            pay.paySubmitBtn.performClick();
            pay.paySubmitBtn.performClick();
            idle(0);
            assertEquals("正在创建订单，请稍候", toast());
        }
        await(() -> pay.webView.getVisibility() == View.VISIBLE);
        Map<String, String> order = stub.orders.get(before);
        assertEquals(before + 1, stub.orders.size());
        assertEquals("T650", order.get("partnerOrderNo"));
        assertEquals("650", order.get("amount"));
        // payType 2 follows the last choice, the wx button. info joins game and item with a bare
        // dash, unlike the spaced label on screen.
        assertEquals("2", order.get("payType"));
        assertEquals("遮天-月卡", order.get("info"));
        assertEquals("false", order.get("paid"));
        // The WebView is shown and loads a URL ending in the platform's order number, not the
        // partner's T number.
        assertTrue(shadowOf(pay.webView).getLastLoadedUrl().endsWith("orderNo=" + order.get("orderNo")));
    }

    @Test
    public void payGuardsRefusalAndClose() throws Exception {
        PayActivity pay = payPage(api(), 0);
        pay.paySubmitBtn.performClick();
        idle(0);
        // Submitting with no pay type chosen is stopped before any request.
        assertEquals("请选择支付方式", toast());
        pay.alipayBtn.performClick();
        pay.paySubmitBtn.performClick();
        await(() -> "订单金额无效".equals(toast()));
        assertEquals(View.GONE, pay.webView.getVisibility());
        // The refused order clears orderCreating, so a later submit is allowed again.
        assertFalse(pay.orderCreating.get());
        pay.btnClose.performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payWebViewHandsAppSchemesToSystemAndClosesOnSuccess() {
        PayActivity pay = payPage(api(), 100);
        PayWebViewClient client = new PayWebViewClient(pay);
        // App-scheme payment links are not loaded in the WebView. They are handed to the system as
        // ACTION_VIEW with the same URI, and the client returns true.
        for (String url : new String[] {"weixin://wap/pay?p=1", "alipays://platformapi/startapp?x=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(pay.webView, url));
            Intent intent = shadowOf(pay).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        client.shouldOverrideUrlLoading(pay.webView, "https://pay.example/cashier");
        assertEquals("https://pay.example/cashier", shadowOf(pay.webView).getLastLoadedUrl());
        // The success page shows a toast at 900 ms and closes the pay page at 1000 ms.
        client.shouldOverrideUrlLoading(pay.webView, "https://pay.example/SiorySDK/pay_success.html");
        idle(900);
        assertEquals("支付成功", toast());
        assertFalse(pay.isFinishing());
        idle(100);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void noticeClosesOnReadButtonNotOnBack() {
        api().showNotice();
        NoticeActivity notice = next(main, NoticeActivity.class);
        // The notice stays up on back and closes on the read button, so the back key cannot skip
        // it.
        notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(notice.isFinishing());
        notice.readBtn.performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void logoutClearsUserStateAndSiAndCallsBack() throws Exception {
        IRalbetecAPI api = api();
        User user = user("13700000001", 2);
        realLogin(main, user);
        api.reportOnline();
        String si = api.getNppaSi();
        // An online report must reach the stub before logout, so an si exists to be cleared.
        await(() -> stub.online.stream().anyMatch(r -> si.equals(r.optString("si"))));
        assertTrue(api.logout());
        assertEquals(-1, UserStorage.INSTANCE.readUserInfo().getInt("uid"));
        assertEquals(0, UserStorage.INSTANCE.getLoginStatus());
        // The si lives in shared preferences named after the uid, so this reads the file of the
        // user who logged out.
        assertEquals("", main.getSharedPreferences(String.valueOf(user.uid), 0).getString("nppa_si", ""));
        assertTrue(log(main).contains("[callback] onLogoutSuccess"));
        await(() -> sent("siory_logout", user.uid));
    }

    @Test
    public void gettersGiveUserStatusPiAndSi() throws Exception {
        IRalbetecAPI api = api();
        User user = user("13700000002", 2);
        realLogin(main, user);
        JSONObject info = api.getUserInfo();
        assertEquals(user.uid, info.getInt("uid"));
        // A stub token is 48 characters, the length the shell's masking also relies on.
        assertEquals(48, info.getString("token").length());
        assertEquals(2, api.getIdentifyStatus());
        assertEquals(user.pi, api.getNppaPi());
        // No si exists until the first online report creates one, 32 characters long.
        assertEquals("", api.getNppaSi());
        api.reportOnline();
        String si = api.getNppaSi();
        assertEquals(32, si.length());
        await(() -> stub.online.stream().anyMatch(r -> si.equals(r.optString("si"))));
    }

    @Test
    public void onlineAndOfflineReportsFollowTheSiRules() throws Exception {
        IRalbetecAPI api = api();
        int online = stub.online.size();
        int offline = stub.offline.size();
        // Offline with no si sends nothing; the 300 ms sleep gives a background report time to
        // appear if one were sent.
        api.reportOffline();
        Thread.sleep(300);
        assertEquals(offline, stub.offline.size());

        api.reportOnline();
        await(() -> stub.online.size() > online);
        JSONObject report = stub.online.get(online);
        // ct is 2 for a report with no logged-in user. After a login the report carries the user's
        // pi and ct 0.
        assertEquals(2, report.getInt("ct"));
        assertEquals(UserStorage.INSTANCE.getUuid(), report.getString("di"));
        String si = report.getString("si");
        api.reportOffline();
        // Offline sends the same si that the online report used, then clears it.
        await(() -> api.getNppaSi().isEmpty());
        assertEquals(si, stub.offline.get(offline).getString("si"));

        // An si written straight into prefs, with no online report from this API, is neither
        // reported offline nor cleared.
        UserSession.INSTANCE.prefs.edit().putString("nppa_si", "never-online").commit();
        api.reportOffline();
        Thread.sleep(300);
        assertEquals("never-online", api.getNppaSi());

        User user = user("13700000003", 1);
        realLogin(main, user);
        api.reportOnline();
        await(() -> stub.online.size() > online + 1 && stub.online.get(online + 1).has("pi"));
        assertEquals(0, stub.online.get(online + 1).getInt("ct"));
        assertEquals(user.pi, stub.online.get(online + 1).getString("pi"));
    }

    @Test
    public void analyticsWaitsForConsentThenSendsSignedBatches() throws Exception {
        IRalbetecAPI api = api();
        Analytics.track("before_consent");
        // Events tracked before consent are dropped, not queued for later.
        assertTrue(Analytics.pendingEvents.isEmpty());
        api.notifyPrivacyAgreed();
        Analytics.track("after_consent");
        await(() -> sent("siory_sdk_init", "") && sent("after_consent", ""));
        assertFalse(sent("before_consent", ""));
    }

    @Test
    public void flushSendsAtMostTwentyAndPutsRefusedBatchBackInOrder() throws Exception {
        api();
        List<JSONObject> queued = new ArrayList<>();
        // 25 events are queued and a flush takes at most 20. So batch_0 to batch_19 are sent, and
        // batch_20 to batch_24 stay queued in their order.
        for (int i = 0; i < 25; i++) queued.add(new JSONObject().put("event_name", "batch_" + i));
        synchronized (Analytics.lock) {
            Analytics.pendingEvents.addAll(queued);
        }
        new EventFlushTask(true).run();
        assertEquals(queued.subList(20, 25), Analytics.pendingEvents);
        assertTrue(sent("batch_19", "") && !sent("batch_20", ""));

        // A wrong key, then a null partner id, make the flush fail. The five events stay queued in
        // the same order and none is sent.
        AccountApi.partnerKey = "wrong";
        new EventFlushTask(true).run();
        assertEquals(queued.subList(20, 25), Analytics.pendingEvents);
        AccountApi.partnerId = null;
        new EventFlushTask(true).run();
        assertEquals(queued.subList(20, 25), Analytics.pendingEvents);
        assertFalse(sent("batch_20", ""));
    }
}
