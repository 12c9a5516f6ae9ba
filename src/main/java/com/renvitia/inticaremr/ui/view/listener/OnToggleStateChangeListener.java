/*
 * Receives a switch's new state; isOpen is true when switched on.
 */
package com.renvitia.inticaremr.ui.view.listener;

/**
 * Called by a switch view when the user turns it on or off.
 */
public interface OnToggleStateChangeListener {

    void onToggleStateChange(boolean isOpen);
}
