package com.telriza.zhetianmud.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.ralbetec.accountlib.account.siory.LoginActivity;

import org.junit.Test;

public class ShellTest extends StubbedTest {
    @Test
    public void startShowsHealthNoticeInitsSdkAndOpensLogin() {
        MainActivity main = launch();
        FrameLayout content = main.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertTrue(log(main).contains("initAPI 成功"));
        idle(700);
        assertNull(shadowOf(main).peekNextStartedActivity());
        idle(1300);
        assertEquals(1, content.getChildCount());
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals(View.VISIBLE, login.area1.getVisibility());
        assertEquals(View.GONE, login.autologinLayout.getVisibility());
    }
}
