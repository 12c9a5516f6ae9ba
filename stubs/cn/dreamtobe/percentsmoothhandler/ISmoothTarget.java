/*
 * Stand-in for cn.dreamtobe.percentsmoothhandler.ISmoothTarget of the PercentSmoothHandler library
 * (not served by any public registry). Written from the app's callers; not the library's code.
 */
package cn.dreamtobe.percentsmoothhandler;

/**
 * A view whose percent (0..1) a SmoothHandler can move step by step.
 */
public interface ISmoothTarget {

    float getPercent();

    /**
     * Sets the percent at once.
     */
    void setPercent(float percent);

    /**
     * Moves the percent smoothly to the given value over the default duration.
     */
    void setSmoothPercent(float percent);

    /**
     * Moves the percent smoothly to the given value over durationMillis.
     */
    void setSmoothPercent(float percent, long durationMillis);
}
