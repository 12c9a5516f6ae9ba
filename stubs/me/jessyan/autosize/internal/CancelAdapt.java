/*
 * Stand-in for me.jessyan.autosize.internal.CancelAdapt of AndroidAutoSize (not served by any
 * public registry). Written from the app's callers; not the library's code.
 */
package me.jessyan.autosize.internal;

/**
 * Marker: an Activity or Fragment that implements it keeps the system's own density instead of
 * being adapted to the design width. This app does no screen adaptation, so no code reads it.
 */
public interface CancelAdapt {
}
