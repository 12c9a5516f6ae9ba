/*
 * Starts a real TimeCountDown on a plain Button and advances Robolectric's main-looper clock. The
 * label and the enabled state are checked at the first tick, one second later, and after the full
 * minute.
 */
package com.renvitia.inticaremr.lib.util;

import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The send-code button's countdown, as RegisterActivity and ForgotPasswordActivity start it. */
@RunWith(RobolectricTestRunner.class)
public class TimeCountDownTest {

    @Test
    public void buttonIsDisabledWithTheSecondsLeftThenEnabledWithTheFinishText() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        button.setText("获取验证码");
        // The countdown runs 60 s in 1 s steps. As the assertions show, the first text prefixes
        // the running count and the second is the label once finished.
        new TimeCountDown(button, 60 * 1000L, 1000L, "重新获取", "再次获取").start();

        // The first tick comes a moment after start, as on a device: 59995 ms left shows 60.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重新获取(60s)", button.getText().toString());
        assertFalse(button.isEnabled());
        assertFalse(button.isClickable());

        // idleFor moves the clock forward and runs whatever is due, so one second later the count
        // shown drops by one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取(59s)", button.getText().toString());
        assertFalse(button.isEnabled());

        // 59 more seconds reaches the 60 s end. The finish text is then shown, and the button is
        // enabled and clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("再次获取", button.getText().toString());
        assertTrue(button.isEnabled());
        assertTrue(button.isClickable());
    }
}
