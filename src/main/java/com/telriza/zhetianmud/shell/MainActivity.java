/*
 * Hosts a web game in a WebView and connects it to an account SDK. At startup it shows a
 * two-second advisory overlay, loads the game page, initializes the SDK and, if no login token
 * exists, opens the SDK login screen. SDK login, logout and identity callbacks are moved onto the
 * UI thread. There the current user info is read fresh and written into the page's localStorage
 * and login hook, with a 5-second duplicate guard. The page calls back through a JavaScript bridge
 * to switch accounts, reopen login, end the process, read the uid and forward analytics events,
 * which are dispatched by reflection. A scrolling on-screen log mirrors every Logcat line.
 */
package com.telriza.zhetianmud.shell;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetec.accountlib.api.APIFactory;
import com.ralbetec.accountlib.api.ICallback;
import com.ralbetec.accountlib.api.IRalbetecAPI;

import org.json.JSONObject;

public class MainActivity extends Activity {

    private static final String TAG = "SioryShell";
    private static final String GAME_URL = "https://game.example/"; // 游戏服（只走 https，注入只对本站页面）

    private WebView webView;
    private TextView logView;
    private ScrollView logScroll;

    /**
     * Stays null when initialization throws or returns null. Every SDK call site checks it first,
     * so after a failed init the buttons and bridge methods only log.
     */
    private IRalbetecAPI api;

    private String lastInjectKey = null;       // uid|token，防同一 token 短时间重复注入
    /**
     * Time of the last successful injection, paired with lastInjectKey. Logout resets both, so the
     * next login injects at once even within 5 seconds.
     */
    private long lastInjectAt = 0L;

    private boolean coldStartInjected = false; // 冷启动自动注入只做一次

    // initAPI 完成后，无登录态则自动拉起 SDK 登录页（只做一次）
    private boolean autoLoginDone = false;

    // 换号串联：游戏内按钮 → logout → onLogoutSuccess → 自动重新 openLogin，
    // 登录成功后 onLoginSuccess 自动 injectToGame。
    private boolean pendingSwitch = false;

    /**
     * Incremented inside track, which the WebView calls on its JavaScript bridge thread rather
     * than the UI thread.
     */
    private int trackCount = 0; // 埋点上报计数（只打前 5 条 + 每 20 条，避免刷屏）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        logView = findViewById(R.id.log);
        logScroll = findViewById(R.id.log_scroll);
        TextView envBanner = findViewById(R.id.env_banner);
        envBanner.setText("SDK环境：正式(release AAR)" + "｜游戏服：" + GAME_URL + "｜app_id：YOUR_APP_ID");

        // 游戏画面之前展示健康游戏忠告：硬编码文案 → 原生 TextView → addView
        // → postDelayed 2s removeView。失败只 log 不阻塞进游戏。
        showHealthTip();

        // Order matters: setupWebView must run before initSdk, because initSdk posts the
        // auto-login check on webView and skips it when webView is null.
        setupWebView();
        setupButtons();
        initSdk();
    }

    // 健康游戏忠告（原生 TextView，硬编码，无条件展示，2 秒后自动移除）
    private void showHealthTip() {
        try {
            // The overlay is added to the window's content frame at full size, so it covers the
            // whole layout until the delayed removal.
            final android.widget.FrameLayout root = findViewById(android.R.id.content);
            if (root == null) return;
            final TextView tip = new TextView(this);
            tip.setText("健康游戏忠告\n\n抵制不良游戏    拒绝盗版游戏\n\n"
                    + "注意自我保护    谨防受骗上当\n\n适度游戏益脑    沉迷游戏伤身\n\n合理安排时间    享受健康生活");
            tip.setTextSize(20);
            tip.setTextColor(0xFF1A1A1A); // #1a1a1a
            tip.setBackgroundColor(0xFFFFFFFF);
            tip.setGravity(android.view.Gravity.CENTER);
            // Extra line spacing is 14 dp converted to pixels, for example 14 × 3.0 density = 42
            // px.
            tip.setLineSpacing(14 * getResources().getDisplayMetrics().density, 1.0f);
            root.addView(tip, new android.widget.FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            // The removal is posted on the tip view itself, so it runs on the UI thread 2000 ms
            // later. A failure there is swallowed so startup continues.
            tip.postDelayed(() -> {
                try { root.removeView(tip); } catch (Throwable ignore) {}
            }, 2000);
        } catch (Throwable t) {
            log("健康忠告显示失败: " + t);
        }
    }

    // ───────────────────────── WebView ─────────────────────────
    private void setupWebView() {
        webView = findViewById(R.id.webview);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        // Pages loaded over https may not pull http subresources.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        // onPageFinished can fire for every navigation. The one-time flag limits the delayed
        // cold-start injection to the first real page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // about: URLs such as a blank page are ignored, so they do not use up the single
                // cold-start slot.
                if (url == null || url.startsWith("about:")) return;
                log("页面加载完成: " + url);
                if (coldStartInjected) return;
                coldStartInjected = true;
                // 延迟 2.5 秒再做冷启动注入
                view.postDelayed(() -> {
                    try {
                        // The reason "冷启动" also makes injectToGame open the SDK login screen when
                        // no user or token is found. Other reasons only log.
                        injectToGame("冷启动");
                    } catch (Throwable t) {
                        log("冷启动注入异常: " + t);
                    }
                }, 2500);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Exposed to page scripts as window.ZTShell. Its annotated methods are invoked on the
        // WebView's bridge thread.
        webView.addJavascriptInterface(new ShellBridge(), "ZTShell"); // 游戏内按钮调用的 JS 桥
        webView.loadUrl(GAME_URL);
        log("游戏服加载: " + GAME_URL);
    }

    // ───────────────────────── 按钮 ─────────────────────────
    private void setupButtons() {
        // Each button checks api first, because initSdk may have failed. The inject button uses
        // the reason "手动", which never opens login and still obeys the 5-second duplicate guard.
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            if (api == null) { log("SDK 未初始化"); return; }
            log("→ openLogin()");
            api.openLogin();
        });
        findViewById(R.id.btn_userinfo).setOnClickListener(v -> dumpUserInfo());
        findViewById(R.id.btn_identify).setOnClickListener(v -> {
            if (api == null) { log("SDK 未初始化"); return; }
            int st = api.getIdentifyStatus();
            log("getIdentifyStatus() = " + st + " " + identifyText(st));
            log("nppa pi=" + api.getNppaPi() + " si=" + api.getNppaSi());
        });
        findViewById(R.id.btn_online).setOnClickListener(v -> {
            if (api == null) { log("SDK 未初始化"); return; }
            api.reportOnline();
            log("→ reportOnline()");
        });
        findViewById(R.id.btn_inject).setOnClickListener(v -> injectToGame());
    }

    // ───────────────────────── SDK 初始化 ─────────────────────────
    private void initSdk() {
        log("initAPI key=" + "YOUR_APP_KEY"
                + " app_id=" + "YOUR_APP_ID");
        try {
            // Two failure paths exist, an exception or a null result. Both return before
            // setCallback and before the auto-login post, so no callbacks are registered.
            api = APIFactory.initAPI(this, "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_APP_ID");
        } catch (Throwable t) {
            // 初始化异常不打断 Activity 生命周期
            log("initAPI 异常: " + t);
            return;
        }
        if (api == null) {
            log("initAPI 返回 null（初始化失败）");
            // 初始化失败不阻塞 App 启动
            runOnUiThread(() -> {
                try { Toast.makeText(this, "SDK 初始化失败，请重试或联系客服", Toast.LENGTH_LONG).show(); } catch (Throwable ig) {}
            });
            return;
        }
        log("initAPI 成功");

        // Callbacks may arrive on any thread. Each body goes through runCallback, which runs it on
        // the UI thread and swallows its exceptions.
        api.setCallback(new ICallback() {
            @Override
            public void onLoginSuccess() {
                runCallback("onLoginSuccess", () -> {
                    log("[callback] onLoginSuccess（登录成功，开始向游戏注入 token）");
                    try { dumpUserInfo(); } catch (Throwable t) { log("dumpUserInfo 异常(已吞): " + t); }
                    // injectToGame reads user info from the SDK again instead of using anything
                    // from the callback, then the shell is brought back in front of the login
                    // screen.
                    injectToGame();
                    // 登录成功后把游戏页(MainActivity)再提到前台
                    bringShellToFront();
                });
            }

            @Override
            public void onLogoutSuccess() {
                runCallback("onLogoutSuccess", () -> {
                    log("[callback] onLogoutSuccess（清除游戏侧 Siory 登录态）");
                    // Clearing the guard means that logging back in with the same uid and token
                    // injects immediately instead of being skipped.
                    lastInjectKey = null;
                    lastInjectAt = 0L;
                    if (webView != null) {
                        // 清除登录态后通知游戏侧已退出
                        final String js = "(function(){try{"
                                + "localStorage.removeItem('siory_user');"
                                + "localStorage.setItem('siory_login_state',JSON.stringify({isLogin:false}));"
                                + "if(window.SioryLoginUI&&window.SioryLoginUI.onSdkLogout){"
                                + "window.SioryLoginUI.onSdkLogout();return 'cleared + onSdkLogout';}"
                                + "return 'cleared';"
                                + "}catch(e){return 'error:'+e;}})()";
                        webView.evaluateJavascript(js, r -> log("← 清除结果: " + r));
                    }
                    // 换号串联：logout 完成后自动重新拉起登录页
                    if (pendingSwitch) {
                        // pendingSwitch is set only by the bridge's switchAccount, so ordinary
                        // logouts do not reopen login. It is cleared before posting, so a later
                        // logout does not repeat the switch.
                        pendingSwitch = false;
                        if (webView != null) {
                            // Login is reopened 600 ms later on the WebView's handler. When
                            // webView is null the switch ends without reopening.
                            webView.postDelayed(() -> {
                                try {
                                    log("→ openLogin()（换号）");
                                    if (api != null) api.openLogin();
                                } catch (Throwable t) { log("openLogin 异常: " + t); }
                            }, 600);
                        }
                    }
                });
            }

            @Override
            public void onIdentifyResult(int status, String pi, int age, String msg) {
                runCallback("onIdentifyResult", () -> {
                    log("[callback] onIdentifyResult status=" + status + " " + identifyText(status)
                            + " age=" + age + " pi=" + pi + " msg=" + msg);
                    // Re-injecting lets the page receive updated identity fields. If this arrives
                    // within 5 s of a login injection with the same uid and token, the duplicate
                    // guard skips it.
                    injectToGame();
                });
            }
        });

        // App 起来就自动检查登录：延迟一点再拉起登录页，已有登录态则跳过；
        // 登录成功 → onLoginSuccess → injectToGame()。
        if (webView != null) {
            // Runs autoLoginIfNeeded 800 ms later on the UI thread, after the callback above is
            // already registered.
            webView.postDelayed(this::autoLoginIfNeeded, 800);
        }
    }

    /**
     * 启动时若未登录，自动拉起 SDK 登录页；已登录则跳过、不重复拉起。
     * 只执行一次（autoLoginDone）。失败只 log 不阻塞。
     */
    private void autoLoginIfNeeded() {
        if (autoLoginDone) return;
        // The flag is set before any check, so even a null api or a failed lookup is never
        // retried.
        autoLoginDone = true;
        if (api == null) {
            log("自动登录检查：SDK 未初始化");
            return;
        }
        JSONObject u = null;
        try { u = api.getUserInfo(); } catch (Throwable t) { log("自动登录检查：getUserInfo 异常 " + t); }
        // The token comes from "token" or, when empty, from "accessToken". For example,
        // {"uid":5,"accessToken":"abc"} yields "abc" and skips the login screen. Both empty means
        // logged out.
        String token = "";
        if (u != null) {
            token = u.optString("token", "");
            if (token.isEmpty()) token = u.optString("accessToken", "");
        }
        if (token.isEmpty()) {
            log("→ 未登录，自动拉起 SDK 登录页");
            try { api.openLogin(); } catch (Throwable t) { log("openLogin 异常: " + t); }
        } else {
            log("已有登录态（token 非空），跳过自动登录");
        }
    }

    // ───────────────────────── 核心：把 userInfo 注入游戏 ─────────────────────────
    private void injectToGame() {
        injectToGame("手动");
    }

    /**
     * The gates run in this order: api, webView, user info, token, page URL, payload, duplicate
     * guard, then analytics binding and script evaluation. Any failed gate returns without
     * touching the page.
     */
    private void injectToGame(String reason) {
        if (api == null) { log("注入跳过：SDK 未初始化"); return; }
        if (webView == null)   { log("注入失败：WebView 未就绪"); return; }

        // 每次实时从 SDK 取最新 userInfo（不要缓存 login 回调里的旧数据）
        JSONObject u;
        try { u = api.getUserInfo(); } catch (Throwable t) { log("注入失败：getUserInfo 异常 " + t); return; }
        if (u == null) {
            log("注入跳过：SDK 未登录（getUserInfo=null）");
            // 冷启动没登录时，主动拉起 SDK 登录页
            if ("冷启动".equals(reason)) {
                log("→ SDK 无登录态，主动拉起 SDK 登录页");
                try { api.openLogin(); } catch (Throwable t) { log("openLogin 异常: " + t); }
            }
            return;
        }
        String token = u.optString("token", "");
        if (token.isEmpty()) {
            // token 为空时退回 accessToken 字段
            token = u.optString("accessToken", "");
        }
        if (token.isEmpty()) {
            log("注入跳过：getUserInfo 里没有 token（视为未登录）");
            if ("冷启动".equals(reason)) {
                try { api.openLogin(); } catch (Throwable t) { log("openLogin 异常: " + t); }
            }
            return;
        }
        // 只向游戏服自己的页面注入：WebView 已跳到别的站点时不写 token
        String page = webView.getUrl();
        // This is a prefix check. GAME_URL plus any path or query passes, another host fails, and
        // a null URL from a WebView with nothing loaded fails.
        if (page == null || !page.startsWith(GAME_URL)) {
            log("注入跳过：当前页面不是游戏服 " + page);
            return;
        }
        // 组装注入 payload，token 原样注入
        JSONObject payload = new JSONObject();
        try {
            // The uid defaults to -1 when missing or not numeric.
            payload.put("uid", u.optInt("uid", -1));
            payload.put("token", token);
            // 把 SDK 已回的身份字段也带上；没有就跳过
            String[] extra = { "tokenType", "name", "phone", "identifyStatus", "pi", "age", "deviceId" };
            // Identity fields are copied as-is only when present. Missing ones are omitted rather
            // than sent as null.
            for (String k : extra) if (u.has(k)) payload.put(k, u.get(k));
        } catch (Throwable t) {
            log("注入失败：组装字段异常 " + t);
            return;
        }

        // 写 localStorage.siory_user + 调用游戏页的登录入口
        // 顺序：写 key → 调 __ZT_SIORY_LOGIN__（没有则调 SioryLoginUI.retryGate）
        String json = payload.toString();
        // JS 字符串转义：用 JSONObject.quote 转成安全的 JS 字符串字面量
        String quoted = JSONObject.quote(json);
        // In the page, the string is parsed first, so malformed input returns an error before
        // anything is stored. The raw string is then stored and the login state set to true. Next
        // it calls the global login hook with the parsed object, or else the retry gate, or else
        // stops after storage. Every branch returns a status string.
        String script =
                "(function(s){"
                + "try{"
                + "var u=JSON.parse(s);"
                + "localStorage.setItem('siory_user',s);"
                + "localStorage.setItem('siory_login_state',JSON.stringify({isLogin:true}));"
                + "if(window.__ZT_SIORY_LOGIN__){var r=window.__ZT_SIORY_LOGIN__(u);return 'injected + ztLogin:'+r;}"
                + "if(window.SioryLoginUI&&window.SioryLoginUI.retryGate){window.SioryLoginUI.retryGate();return 'injected + retryGate：游戏侧 Siory 登录流程已接管';}"
                + "return 'injected only：本页没有 Siory 登录模块，游戏仍走道号密码登录';"
                + "}catch(e){return 'error:'+e;}"
                + "})(" + quoted + ")";

        // 同一 token 短时间（<5s）不重复注入，防止 onLoginSuccess + onIdentifyResult 同时触发导致重复 siory_login
        String key = payload.optInt("uid", -1) + "|" + token;
        long now = System.currentTimeMillis();
        // Duplicate guard example: an injection at t=1000 ms with key "42|abc" is followed by
        // another at t=3000 ms with the same key. The gap is 2000 ms, which is under 5000, so the
        // second is skipped. At t=7000 ms it would inject again.
        if (key.equals(lastInjectKey) && (now - lastInjectAt) < 5000) {
            log("注入跳过：与上次完全相同（间隔 " + (now - lastInjectAt)
                    + "ms，原因=" + reason + "），避免重复 siory_login 把上一连接踢下线");
            return;
        }
        // Recorded only after every gate passes, so skipped attempts never extend the window.
        lastInjectKey = key;
        lastInjectAt = now;

        log("→ 注入游戏(原因=" + reason + ")：uid=" + payload.optInt("uid", -1)
                + " token=" + mask(token));
        // 注入后把用户 uid 绑进 Analytics（setUser），反射调用，失败只 log
        try {
            // optLong yields -1 when uid is missing, and setUser ignores values of 0 or below.
            AnalyticsReflect.setUser(payload.optLong("uid", -1));
        } catch (Throwable t) {
            log("埋点 setUser 异常(已吞): " + t);
        }
        // evaluateJavascript needs the UI thread. All callers get here on it: button clicks,
        // runCallback, and tasks posted on webView.
        webView.evaluateJavascript(script, result -> log("← 注入结果: " + result));
    }

    // ───────────────────────── 用户信息 / 调试 ─────────────────────────
    private void dumpUserInfo() {
        // Logs a copy of the user info with only the token fields masked.
        if (api == null) { log("SDK 未初始化"); return; }
        try {
            JSONObject u = api.getUserInfo();
            if (u == null) {
                log("getUserInfo() = null（未登录）");
                return;
            }
            // token / accessToken 打码，其它原样
            log("getUserInfo() = " + maskedCopy(u).toString());
        } catch (Throwable t) {
            log("getUserInfo 异常: " + t);
        }
    }

    /** 拷贝一份 JSONObject，token / accessToken 字段打码。 */
    private static JSONObject maskedCopy(JSONObject u) {
        // The copy is built key by key. If iteration throws, the partially filled object built so
        // far is returned.
        JSONObject out = new JSONObject();
        try {
            java.util.Iterator<String> it = u.keys();
            while (it.hasNext()) {
                String k = it.next();
                Object v = u.opt(k);
                if ("token".equals(k) || "accessToken".equals(k)) {
                    // The value goes through String.valueOf, so a non-string token is masked as
                    // its text form.
                    out.put(k, mask(String.valueOf(v)));
                } else {
                    out.put(k, v);
                }
            }
        } catch (Throwable ig) {}
        return out;
    }

    /**
     * Worked examples: "ab" becomes "ab***(len=2)", and a 10-character value shows its first 4
     * characters. A 20-character "0123456789abcdefghij" becomes "01234567…ghij(len=20)". Null or
     * empty becomes "(空)".
     */
    private static String mask(String s) {
        if (s == null || s.isEmpty()) return "(空)";
        int n = s.length();
        if (n <= 12) return s.substring(0, Math.min(4, n)) + "***(len=" + n + ")";
        return s.substring(0, 8) + "…" + s.substring(n - 4) + "(len=" + n + ")";
    }

    /** 回调统一兜底：任何异常吞掉，避免打断 AAR finish。 */
    private void runCallback(String name, Runnable body) {
        // Exceptions go only to Logcat, not to the on-screen log.
        Runnable safe = () -> {
            try {
                body.run();
            } catch (Throwable t) {
                Log.d(TAG, "[" + name + "] 异常(已吞，避免打断 AAR finish): " + t);
            }
        };
        // On the main looper the body runs inline, before the SDK call that triggered it returns.
        // Otherwise it is queued to the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safe.run();
        } else {
            runOnUiThread(safe);
        }
    }

    /**
     * 登录成功后延迟 800ms 把游戏页 MainActivity 提到前台
     * （SINGLE_TOP | REORDER_TO_FRONT），让 SDK 登录页不再盖在游戏之上。
     */
    private void bringShellToFront() {
        try {
            if (webView == null) return;
            webView.postDelayed(() -> {
                try {
                    android.content.Intent i = new android.content.Intent(MainActivity.this, MainActivity.class);
                    // SINGLE_TOP together with REORDER_TO_FRONT moves the existing instance to the
                    // top of the task instead of creating a new one.
                    i.addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    log("→ 已把游戏页提到前台（SDK 登录浮层应收起）");
                } catch (Throwable t) {
                    Log.d(TAG, "bringShellToFront 失败: " + t);
                }
            }, 800);
        } catch (Throwable ig) {}
    }

    private void log(String s) {
        Log.d(TAG, s);
        // Logcat always receives the line. The on-screen append is skipped until onCreate has
        // bound logView.
        if (logView == null) return;
        Runnable ui = () -> {
            try {
                logView.append(s + "\n");
                // The scroll is posted so that it runs after the appended text has been laid out.
                if (logScroll != null) logScroll.post(() -> logScroll.fullScroll(View.FOCUS_DOWN));
            } catch (Throwable ig) {}
        };
        if (Looper.myLooper() == Looper.getMainLooper()) ui.run(); else runOnUiThread(ui);
    }

    @Override
    public void onBackPressed() {
        // 游戏页按返回：优先 WebView 内后退，避免直接退出 App
        if (webView != null && webView.canGoBack()) {
            // Back first walks the WebView's history and leaves the Activity only when there is
            // none.
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (api != null) {
            // The SDK offline report is sent before teardown. A failure is ignored so destruction
            // continues.
            try { api.reportOffline(); } catch (Throwable ig) {}
        }
        super.onDestroy();
    }

    /**
     * Codes 0 to 3 map to labels. Anything else, including the -1 that openUserCenter uses when
     * the status read fails, gives "未知".
     */
    private static String identifyText(int s) {
        switch (s) {
            case 1: return "未成年";
            case 2: return "成年";
            case 3: return "认证中";
            case 0: return "认证失败";
            default: return "未知";
        }
    }

    /**
     * JS 桥：游戏内按钮 window.ZTShell.* 调用。
     *  - switchAccount：换号 → SDK logout → 重新拉起登录页
     *  - openUserCenter：实名认证 → 转 openLogin() 拉登录页
     *  - exitGame：退出游戏 → 关闭 App 进程（未成年防沉迷）
     *  - sdkUid / track / channel：取 uid、埋点转发、渠道标识
     * 方法在 JS 线程触发，调 SDK 界面前 runOnUiThread 切到主线程。
     */
    private class ShellBridge {

        // 换号 = 退出当前账号 → 回登录页重新输入账号。
        // logout() 触发 onLogoutSuccess → 自动 openLogin()（见 MainActivity 回调），登录成功后 onLoginSuccess 自动 injectToGame() 重注入。
        @JavascriptInterface
        public void switchAccount() {
            runOnUiThread(() -> {
                if (api == null) { log("换号失败：SDK 未初始化"); return; }
                log("→ 游戏内请求切换账号：SDK logout → 重新拉起登录页");
                // The flag is set before logout, because onLogoutSuccess may run inline inside
                // logout() on this thread and must already see it.
                pendingSwitch = true;
                try {
                    boolean ok = api.logout();
                    log("logout() = " + ok);
                    // The flag is cleared on false or on an exception, so a later unrelated logout
                    // does not reopen login.
                    if (!ok) { pendingSwitch = false; log("logout 返回 false，换号中止"); }
                } catch (Throwable t) { pendingSwitch = false; log("logout 异常，换号中止: " + t); }
            });
        }

        @JavascriptInterface
        public void openUserCenter() {
            runOnUiThread(() -> {
                if (api == null) { log("openUserCenter 失败：SDK 未初始化"); return; }
                int st = -1;
                try { st = api.getIdentifyStatus(); } catch (Throwable t) {}
                log("→ 前端请求实名认证（identifyStatus=" + st + " " + identifyText(st)
                        + "）→ 转 openLogin()，实名页只能由登录流程拉起");
                // Login is opened whatever the identity status is. The status is only logged.
                try { api.openLogin(); } catch (Throwable t) { log("openLogin 异常: " + t); }
            });
        }

        // 游戏内未成年退出按钮：强制结束进程。
        // 先在 JS 里清本地账号态（localStorage siory_user / siory_login_state），
        // 避免游戏页重启后检测到残留登录态。
        @JavascriptInterface
        public void exitGame() {
            runOnUiThread(() -> {
                log("→ 前端请求关闭游戏进程（未成年防沉迷）");

                // 0) 清掉 WebView 的 localStorage 登录态，在 finish/exit 之前执行
                try {
                    if (webView != null) {
                        String clear =
                                "(function(){try{"
                              + "localStorage.removeItem('siory_user');"
                              + "localStorage.removeItem('siory_login_state');"
                              + "}catch(e){}})()";
                        // No result callback is used. The 400 ms delay below gives this script
                        // time to run before the process ends.
                        webView.evaluateJavascript(clear, null);
                    }
                } catch (Throwable t) {
                    log("清理登录态异常: " + t);
                }

                // 1) 延迟 400ms，给 evaluateJavascript 执行清理的时间
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // finishAffinity closes the task's activities, then System.exit ends the
                    // process.
                    try { finishAffinity(); } catch (Throwable t) { log("finishAffinity 异常: " + t); }
                    // finish 后直接结束进程
                    try { System.exit(0); } catch (Throwable t) { log("System.exit 异常: " + t); }
                }, 400);
            });
        }

        // 返回 SDK 当前用户的 uid 给网页；未初始化、未登录或异常时为 "-1"
        @JavascriptInterface
        public String sdkUid() {
            // Returned as a string. Each failure, including a missing or non-numeric uid, yields
            // "-1".
            String uid = "-1";
            try {
                if (api == null) return "-1";
                JSONObject u = api.getUserInfo();
                if (u != null) uid = String.valueOf(u.optInt("uid", -1));
            } catch (Throwable t) {}
            return uid;
        }

        // 事件收口：游戏客户端的埋点走这里转发到 Analytics.trackCustom。
        // props 是 JS 侧拼好的 JSON 串。
        @JavascriptInterface
        public void track(String eventName, String propsJson) {
            try {
                if (eventName == null || eventName.isEmpty()) return;
                // 事件名超过 64 字符则截断，不抛
                if (eventName.length() > 64) eventName = eventName.substring(0, 64);
                JSONObject props = new JSONObject();
                // Unparseable props are dropped and the event is still sent with an empty object.
                try { if (propsJson != null && !propsJson.isEmpty()) props = new JSONObject(propsJson); }
                catch (Throwable pe) { log("埋点属性解析失败(已忽略属性): " + pe); }
                // channel 兜底：JS 侧未带则补 "siory_official"，已带则不覆盖
                try { if (!props.has("channel") || props.optString("channel", "").isEmpty()) props.put("channel", "siory_official"); } catch (Throwable ig) {}
                boolean fired = AnalyticsReflect.trackCustom(eventName, props);
                trackCount++;
                // 前 5 条 + 每 20 条打一行日志
                if (trackCount <= 5 || trackCount % 20 == 0) {
                    log("埋点#" + trackCount + (fired ? " 已上报: " : " 未上报(无入口): ") + eventName + " " + props);
                }
            } catch (Throwable t) {
                // 埋点不打断游戏：任何异常吞掉
                log("埋点异常(已吞): " + t);
            }
        }

        // 返回端渠道标识给网页
        @JavascriptInterface
        public String channel() { return "siory_official"; }
    }

    /**
     * Analytics 埋点反射封装：用 Class.forName 反射调用，
     * 优先 Analytics.trackCustom(String, JSONObject)，找不到时退回 b.b.a(String, JSONObject)。
     */
    private static final class AnalyticsReflect {
        private static java.lang.reflect.Method mTrackCustom; // Analytics.trackCustom(String, JSONObject)
        /**
         * Looked up only when the primary method is not found, so at most one of the two fields is
         * ever non-null.
         */
        private static java.lang.reflect.Method mTrackRaw;    // b.b.a(String, JSONObject)
        /**
         * Set on the first resolve call. A missing class is never looked up again.
         */
        private static boolean resolved = false;

        /**
         * Synchronized because both the UI thread (setUser) and the bridge thread (trackCustom)
         * call it.
         */
        private static synchronized void resolve() {
            if (resolved) return;
            resolved = true;
            try {
                Class<?> cls = Class.forName("com.ralbetec.accountlib.analytics.Analytics");
                mTrackCustom = cls.getMethod("trackCustom", String.class, JSONObject.class);
            } catch (Throwable ig) { mTrackCustom = null; }
            if (mTrackCustom != null) return;
            try {
                Class<?> cls = Class.forName("b.b");
                mTrackRaw = cls.getMethod("a", String.class, JSONObject.class);
            } catch (Throwable ig) { mTrackRaw = null; }
        }

        /** 注入登录成功后把 uid 绑定到 Analytics.setUser。 */
        static void setUser(long uid) {
            // This rejects the -1 default that injectToGame passes when the uid is absent.
            if (uid <= 0) return; // 无效 uid 不绑
            resolve();
            try {
                // setUser is looked up on every call rather than cached by resolve. Any failure,
                // including a missing class, is silently ignored.
                Class<?> cls = Class.forName("com.ralbetec.accountlib.analytics.Analytics");
                java.lang.reflect.Method m = cls.getMethod("setUser", long.class);
                m.invoke(null, uid);
            } catch (Throwable ignore) { }
        }

        /**
         * 上报一条自定义事件。优先走 Analytics.trackCustom，没有则退化到 b.b.a（事件名补 custom_ 前缀）。
         * @return true=已上报(有入口) false=无入口或调用失败，未上报
         */
        static boolean trackCustom(String eventName, JSONObject props) {
            resolve();
            try {
                if (mTrackCustom != null) {
                    // Static method, so the receiver is null.
                    mTrackCustom.invoke(null, eventName, props);
                    return true;
                }
                if (mTrackRaw != null) {
                    // The prefix is added only when missing: "login" becomes "custom_login", while
                    // "custom_x" stays unchanged.
                    String event = eventName.startsWith("custom_") ? eventName : ("custom_" + eventName);
                    mTrackRaw.invoke(null, event, props);
                    return true;
                }
            } catch (Throwable t) {
                Log.w(TAG, "埋点反射调用失败: " + t);
            }
            // False covers both cases: no method was found, or the invocation threw.
            return false;
        }
    }

}
