/*
 * Shows a WheelView of 110 numeric items in a bare activity and records every onSelected call as
 * "index:item". presetItemIsShownInTheMiddleWithoutReportingIt checks that setSeletion centres an
 * item, clamps past the end and reports nothing. userScrollReportsTheNearestItemAndSnapsToIt
 * checks that a user scroll snaps to the nearest row and reports it once. middleRow finds the
 * centred text by geometry, and frames steps the scroller the way drawing would.
 */
package com.renvitia.inticaremr.ui.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wheel of the pickers (CompleteUserInfo, BpiRecordActivity): the preset item sits in the
 * middle row, and a scroll by the user reports the item it ends on through onSelected.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private WheelView wheel;
    private final List<String> items = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();

    @Before
    public void showWheel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Item index i shows 140 + i, so index 30 shows "170", index 52 shows "192" and the last
        // index, 109, shows "249".
        for (int i = 140; i < 250; i++) {
            items.add(String.valueOf(i));
        }
        wheel.setItems(items);
        wheel.setOnWheelViewListener((index, item) -> selected.add(index + ":" + item));
        // Idling runs the layout pass that gives the rows their heights.
        idle(Duration.ZERO);
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Frames as the window would draw them: each runs the scroller's next step. */
    private void frames(Duration duration) {
        // Steps of 16 ms, about 60 frames a second: one second gives 63 steps, each followed by
        // computeScroll.
        for (long ms = 0; ms < duration.toMillis(); ms += 16) {
            idle(Duration.ofMillis(16));
            wheel.computeScroll();
        }
    }

    private int rowHeight() {
        return ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
    }

    /** Text of the row between the two lines: the second of the three visible rows. */
    private String middleRow() {
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        // One and a half rows below the scroll position falls in the second visible row, whatever
        // row height the layout gave.
        int middleY = wheel.getScrollY() + rowHeight() * 3 / 2;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getTop() <= middleY && middleY < row.getBottom()) {
                return row.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void presetItemIsShownInTheMiddleWithoutReportingIt() {
        assertTrue(rowHeight() > 0);
        assertEquals(3 * rowHeight(), wheel.getHeight());
        assertEquals("140", middleRow());

        wheel.setSeletion(30);
        idle(Duration.ofMillis(500));
        assertEquals("170", middleRow());

        // An index past the end is clamped to the last item.
        wheel.setSeletion(500);
        idle(Duration.ofMillis(500));
        assertEquals("249", middleRow());
        // Only a user scroll reports; setSeletion never calls the listener.
        assertTrue(selected.isEmpty());
    }

    @Test
    public void userScrollReportsTheNearestItemAndSnapsToIt() {
        wheel.setSeletion(30);
        idle(Duration.ofMillis(500));
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 60, 0));
        // Moves to 52.4 rows while the finger is down; 0.4 of a row is under half, so the nearest
        // item is index 52.
        wheel.scrollTo(0, rowHeight() * 52 + rowHeight() * 2 / 5);
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 60, 0));
        // The release starts the snap, and the frames carry it through until it ends exactly on
        // row 52.
        frames(Duration.ofSeconds(1));

        assertEquals(List.of("52:192"), selected);
        assertEquals(rowHeight() * 52, wheel.getScrollY());
        assertEquals("192", middleRow());
    }
}
