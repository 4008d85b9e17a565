package com.telriza.zhetianmud.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import platform.PlatformStub;
import ui.ToastUtils;

/** Starts the platform stand-in once and points the app's requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedTest {
    static PlatformStub stub;

    @Before
    public void startStub() throws Exception {
        if (stub == null) {
            stub = new PlatformStub("YOUR_APP_KEY", "YOUR_APP_SECRET");
            System.setProperty("platform.baseUrl", stub.start());
        }
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity that {@code from} started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in 5 s");
    }

    static String log(MainActivity main) {
        return ((TextView) main.findViewById(R.id.log)).getText().toString();
    }

    static String toast() {
        return ToastUtils.toast == null ? "" : ((TextView) ToastUtils.toast.getView()).getText().toString();
    }
}
