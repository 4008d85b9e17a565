/*
 * Shows the notice layout and closes itself when its read button is clicked. onCreate binds that
 * button through ButterKnife, wires its click to finish(), and adds a touch listener that scales
 * it to 95% on press and back to 100% on release. Key presses are reported as unhandled and never
 * reach the superclass handler.
 */
package com.ralbetec.accountlib.account;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbetec.accountlib.R;

import app.base.BaseActivity;

public class NoticeActivity extends BaseActivity {
    @BindView(137)
    public Button readBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_notice);
        // Must follow setContentView, because binding looks the button up inside the inflated
        // layout.
        ButterKnife.bind(this);
        this.readBtn.setOnClickListener(v -> {
            finish();
        });
        // Shrink the button while pressed and restore it on release
        this.readBtn.setOnTouchListener((v, event) -> {
            // Every branch returns false, so the button still processes the touch and its click
            // listener can call finish().
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.readBtn, "scaleX", 0.95f, 1.0f).setDuration(200L);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.readBtn, "scaleY", 0.95f, 1.0f).setDuration(200L);
                scaleX.start();
                scaleY.start();
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each axis shrinks from 1.0 to 0.95 over 200 ms; the release branch runs the same
                // range in reverse.
                ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(this.readBtn, "scaleX", 1.0f, 0.95f).setDuration(200L);
                ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(this.readBtn, "scaleY", 1.0f, 0.95f).setDuration(200L);
                scaleX2.start();
                scaleY2.start();
                return false;
            }
            return false;
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super.onKeyDown, so the superclass key handling is skipped
        // for every key code.
        return false;
    }
}
