/*
 * Event object that pairs an exit flag with an error string; both are set only by the constructor.
 */
package com.renvitia.inticaremr.lib.eventbus;

public class EventExit {
    private boolean isExit;
    private String error;

    public EventExit(boolean isExit, String error) {
        this.isExit = isExit;
        this.error = error;
    }

    public boolean isExit() {
        return isExit;
    }

    public String getError() {
        return error;
    }
}
