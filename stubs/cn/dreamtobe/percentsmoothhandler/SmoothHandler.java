/*
 * Stand-in for cn.dreamtobe.percentsmoothhandler.SmoothHandler of the PercentSmoothHandler library
 * (not served by any public registry). Written from the app's callers; not the library's code.
 */
package cn.dreamtobe.percentsmoothhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Moves the percent of an ISmoothTarget towards a goal in small steps on the main thread: one step
 * about every 16 ms, linear in time, so the goal is reached when the duration is over. A new goal
 * starts from wherever the percent is at that moment. The target is held weakly; once it is gone
 * the stepping stops.
 */
public class SmoothHandler extends Handler {

    /**
     * Duration used by loopSmooth(float).
     */
    public static final long DEFAULT_DURATION = 300;

    private static final int MSG_STEP = 1;
    private static final long FRAME_MILLIS = 16;

    private final WeakReference<ISmoothTarget> targetRef;
    private float startPercent;
    private float goalPercent;
    private long startTime;
    private long duration;

    public SmoothHandler(WeakReference<ISmoothTarget> targetRef) {
        super(Looper.getMainLooper());
        this.targetRef = targetRef;
    }

    public void loopSmooth(float percent) {
        loopSmooth(percent, DEFAULT_DURATION);
    }

    /**
     * Moves the target to percent within durationMillis; 0 or less sets it at once.
     */
    public void loopSmooth(float percent, long durationMillis) {
        ISmoothTarget target = targetRef.get();
        if (target == null) {
            return;
        }
        removeMessages(MSG_STEP);
        if (durationMillis <= 0) {
            target.setPercent(percent);
            return;
        }
        startPercent = target.getPercent();
        goalPercent = percent;
        startTime = SystemClock.uptimeMillis();
        duration = durationMillis;
        sendEmptyMessage(MSG_STEP);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_STEP) {
            return;
        }
        ISmoothTarget target = targetRef.get();
        if (target == null) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        if (elapsed >= duration) {
            target.setPercent(goalPercent);
            return;
        }
        float fraction = (float) elapsed / duration;
        target.setPercent(startPercent + (goalPercent - startPercent) * fraction);
        sendEmptyMessageDelayed(MSG_STEP, FRAME_MILLIS);
    }
}
