/*
 * Shows a short, centered toast with a custom layout, reusing one static Toast so that each call
 * swaps in a new view. ToastRunnable carries a message so the same call can be handed to code that
 * runs Runnables.
 */
package ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import com.ralbetec.accountlib.R;

public class ToastUtils {
    public static Toast toast;

    public static void showToast(String msg) {
        // Empty or null messages return before anything is inflated.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Needs a current activity; the layout is inflated from its application context.
        LayoutInflater inflater = LayoutInflater.from(BaseActivity.getCurrentActivity().getApplicationContext());
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.view_lib_toast, null);
        TextView tv = v.findViewById(R.id.tv1);
        if (!TextUtils.isEmpty(msg)) {
            tv.setText(msg);
            if (toast == null) {
                // Bound, like its views, to the application, so that no finished activity is kept.
                toast = new Toast(BaseActivity.getCurrentActivity().getApplicationContext());
            }
            // Gravity, duration and view are set again on every call because the Toast object is
            // shared.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(v);
            toast.show();
        }
    }

    public static class ToastRunnable implements Runnable {
        /**
         * Read when run executes, so a change made before then is the text shown.
         */
        public String msg;

        public ToastRunnable(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            showToast(msg);
        }
    }
}
