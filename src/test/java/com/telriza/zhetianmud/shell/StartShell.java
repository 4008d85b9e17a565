/*
 * Launches MainActivity, runs the main looper for three simulated seconds, then prints its log and
 * the class of any activity it started.
 */
package com.telriza.zhetianmud.shell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** The README's start: MainActivity launched as Android launches it, its log printed. */
public class StartShell extends StubbedTest {
    @Test
    public void start() {
        MainActivity main = launch();
        idle(3000);
        System.out.println("---- shell log ----\n" + log(main));
        // Peeks, so the intent stays queued.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        System.out.println("---- opened: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
    }
}
