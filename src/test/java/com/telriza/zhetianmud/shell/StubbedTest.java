/*
 * Sets up Robolectric tests of the shell: the first test starts one PlatformStub for the JVM and
 * puts its URL in the platform.baseUrl property, and every test resets the static state of
 * BaseActivity, AccountApi, Analytics, UserStorage and ToastUtils. Helpers seed users and sessions
 * in the stub, drive MainActivity and LoginActivity, and read results from the screen, toasts or
 * stub events.
 */
package com.telriza.zhetianmud.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.ralbetec.accountlib.account.siory.LoginActivity;
import com.ralbetec.accountlib.analytics.Analytics;

import account.UserStorage;
import app.base.BaseActivity;
import platform.PlatformStub;
import platform.PlatformStub.User;
import sdkapi.AccountApi;
import ui.ToastUtils;

/** Starts the platform stand-in once and points the app's requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedTest {
    /**
     * Static, so one server and its users, sessions and events last across tests.
     */
    static PlatformStub stub;

    @Before
    public void startStub() throws Exception {
        if (stub == null) {
            stub = new PlatformStub("YOUR_APP_KEY", "YOUR_APP_SECRET");
            System.setProperty("platform.baseUrl", stub.start());
        }
        // A new process each test: Robolectric gives each test a new app and files dir.
        BaseActivity.activity = null;
        // A throwaway Activity only supplies this test's fresh files dir for UserStorage.
        AccountApi.activity = Robolectric.buildActivity(Activity.class).create().get();
        UserStorage.INSTANCE.store.dir = AccountApi.activity.getFilesDir();
        AccountApi.activity = null;
        AccountApi.callback = null;
        Analytics.appContext = null;
        Analytics.initTracked = false;
        Analytics.userId = "";
        Analytics.executor.submit(() -> { }).get();
        synchronized (Analytics.lock) {
            Analytics.pendingEvents.clear();
        }
        ToastUtils.toast = null;
    }

    static User user(String phone, int identifyStatus) {
        // Locked because the stub's HTTP handler changes the same maps under this monitor.
        synchronized (stub) {
            User user = stub.newUser(phone, "abc12345");
            user.identifyStatus = identifyStatus;
            user.pi = identifyStatus > 0 ? "pi" + phone : "";
            user.age = 30;
            return user;
        }
    }

    /** A session stored by an earlier login. */
    static void storedSession(User user) {
        // The token is registered in the stub's sessions, so the stub accepts this stored session.
        UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo",
                "{\"uid\":" + user.uid + ",\"token\":\"" + stub.login(user) + "\"}");
        AccountApi.saveLoginState(1);
    }

    /** Password login through the SDK screen, until it closes or asks for the real name. */
    static LoginActivity realLogin(MainActivity main, User user) throws InterruptedException {
        LoginActivity login = openLogin(main);
        login.checkBoxRead.setChecked(true);
        login.phone1Text.setText(user.phone);
        login.pwd1Text.setText(user.password);
        login.login1Btn.performClick();
        // area4 showing means the real-name step; after about ten seconds without either, await
        // throws.
        await(() -> login.isFinishing() || login.area4.getVisibility() == View.VISIBLE);
        return login;
    }

    static LoginActivity openLogin(MainActivity main) {
        main.findViewById(R.id.btn_login).performClick();
        return next(main, LoginActivity.class);
    }

    /** Whether the stand-in received the event for this open id ("" for none). */
    static boolean sent(String event, Object openId) {
        synchronized (stub) {
            // String.valueOf lets the open id be a number or text.
            return stub.events.stream().anyMatch(e -> event.equals(e.optString("event_name"))
                    && String.valueOf(openId).equals(e.optString("sdk_open_id")));
        }
    }

    static MainActivity launch() {
        // setup() runs create, start, resume and visible, like a real launch.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity that {@code from} started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent, so each started activity is built only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle(long ms) {
        // Moves the looper clock ahead, running tasks delayed up to ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds: sleeping gives background threads real time, and idling runs what
        // they posted to the main looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in 10 s");
    }

    static String log(MainActivity main) {
        return ((TextView) main.findViewById(R.id.log)).getText().toString();
    }

    static String toast() {
        // Empty when nothing has been toasted since the reset in setup.
        return ToastUtils.toast == null ? "" : ((TextView) ToastUtils.toast.getView()).getText().toString();
    }
}
