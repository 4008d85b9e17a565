/*
 * Collects analytics events as JSON objects, tags them with user and device ids, and hands them to
 * a single background thread through EventFlushTask. Events are recorded only once privacy consent
 * is on record and a context can be found, either the stored application context or the current
 * activity's. onPrivacyAgreed (or init, which calls it) writes consent and emits SDK_INIT once, so
 * it must run before tracking produces anything. The lock, the pending list, the executor and the
 * cached user id are static and shared by every caller.
 */
package com.ralbetec.accountlib.analytics;

import android.content.Context;
import android.util.Log;

import app.base.BaseActivity;

import eventqueue.EventFlushTask;

import account.PrivacyConsent;
import account.UserSession;
import account.UserStorage;

import sdk.util.DeviceIdProvider;
import sdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Lightweight analytics tracker.
 * Enqueues events and flushes them with a single-thread ExecutorService.
 * Active after {@link #onPrivacyAgreed()}, which tracks {@link AnalyticsEvents#SDK_INIT} once per process.
 */
public final class Analytics {
    private static final String TAG = "RalbetecAccountlib.analytics";

    /**
     * Guards pendingEvents; track holds it while adding because ArrayList is not thread-safe.
     */
    public static final Object lock = new Object();
    public static final List<JSONObject> pendingEvents = new ArrayList<>();
    /**
     * One worker thread, so flush tasks run one at a time in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static volatile Context appContext;
    /**
     * Empty means no known user; track fills it from the session uid when it is empty.
     */
    public static volatile String userId = "";
    /**
     * Becomes true on the first successful onPrivacyAgreed and is never reset, so SDK_INIT is
     * tracked at most once per process.
     */
    public static volatile boolean initTracked = false;

    /**
     * Stores the application context and records privacy consent, which tracks {@link AnalyticsEvents#SDK_INIT} once.
     */
    public static void init(Context context) {
        prepare(context);
        onPrivacyAgreed();
    }

    /**
     * After the user agrees to the privacy policy: persist consent flag on disk and track a single {@link AnalyticsEvents#SDK_INIT}
     * per process so later {@link #track} calls can succeed.
     */
    public static void onPrivacyAgreed() {
        Context ctx = appContext;
        // Without a prepared context, falls back to the current activity's application context and
        // caches it so later calls skip this lookup.
        if (ctx == null && BaseActivity.getCurrentActivity() != null) {
            ctx = BaseActivity.getCurrentActivity().getApplicationContext();
            appContext = ctx;
        }
        if (ctx == null) {
            Log.w(TAG, "onPrivacyAgreed skipped: no context");
            return;
        }
        Context app = ctx.getApplicationContext();
        // The consent flag is written on every call, even when SDK_INIT was already tracked.
        app.getSharedPreferences("ralbetec_privacy_consent", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).apply();
        if (initTracked) {
            return;
        }
        initTracked = true;
        track(AnalyticsEvents.SDK_INIT, null);
    }

    public static void prepare(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void clearUser() {
        userId = "";
    }

    public static void setUser(long accountId) {
        // Non-positive ids are ignored, so setUser(0) keeps the previous user; clearUser is the
        // way to reset it.
        if (accountId > 0) {
            userId = String.valueOf(accountId);
        }
    }

    /**
     * Same as {@code track(name, null)}.
     */
    public static void track(String eventName) {
        track(eventName, null);
    }

    /**
     * Uses {@link AnalyticsEvents#custom(String)} then {@link #track}.
     */
    public static void trackCustom(String partnerEventName, JSONObject props) {
        track(AnalyticsEvents.custom(partnerEventName), props);
    }

    public static void track(String eventName, JSONObject props) {
        if (eventName == null || eventName.length() == 0) {
            return;
        }
        Context ctx = appContext;
        // Unlike onPrivacyAgreed, this fallback context is not cached in appContext.
        if (ctx == null && BaseActivity.getCurrentActivity() != null) {
            ctx = BaseActivity.getCurrentActivity().getApplicationContext();
        }
        if (ctx == null || !PrivacyConsent.isPrivacyAgreed(ctx)) {
            Log.i(TAG, "track skipped (privacy not agreed): " + eventName);
            return;
        }
        try {
            JSONObject event = new JSONObject();
            // A random UUID with dashes removed, giving a 32-character hex id.
            event.put("event_id", UUID.randomUUID().toString().replace("-", ""));
            event.put("event_name", eventName);
            event.put("event_time", TimeUtil.currentTimeSeconds());
            event.put("os", "android");

            String openId = userId;
            // When no user is set, reloads the session and adopts a positive uid, caching it so
            // later events skip the reload; a uid of 0 leaves the event without sdk_open_id.
            if (openId == null || openId.length() == 0) {
                UserSession.INSTANCE.loadUserInfo();
                int sessionUid = UserSession.INSTANCE.uid;
                if (sessionUid > 0) {
                    openId = String.valueOf(sessionUid);
                    userId = openId;
                }
            }
            if (openId != null && openId.length() > 0) {
                event.put("sdk_open_id", openId);
            }

            String deviceId = "";
            try {
                Context dctx = appContext;
                if (dctx == null && BaseActivity.getCurrentActivity() != null) {
                    dctx = BaseActivity.getCurrentActivity();
                }
                if (dctx != null) {
                    // The stored uuid is tried first; DeviceIdProvider generates and stores one
                    // when it is missing. Any exception here only drops device_id from the event.
                    deviceId = UserStorage.INSTANCE.getUuid();
                    if (deviceId == null || deviceId.length() == 0) {
                        deviceId = DeviceIdProvider.getDeviceId(dctx);
                    }
                    if (deviceId == null) {
                        deviceId = "";
                    }
                }
            } catch (Exception ignored) {
                deviceId = "";
            }
            if (deviceId.length() > 0) {
                event.put("device_id", deviceId);
            }

            if (props != null) {
                event.put("props", props);
            }

            // Each tracked event adds itself to the list and then submits its own non-forced flush
            // task.
            synchronized (lock) {
                pendingEvents.add(event);
            }
            executor.execute(new EventFlushTask(false));
        } catch (Exception e) {
            Log.w(TAG, "track failed name=" + eventName, e);
        }
    }

    public static void flush() {
        // The forced flush is queued behind any earlier flush tasks.
        executor.execute(new EventFlushTask(true));
    }
}
