/*
 * Implements all three scroll callbacks as empty methods, so a subclass overrides only the ones it
 * needs.
 */
package com.renvitia.inticaremr.ui.view;

import com.renvitia.inticaremr.ui.view.listener.OnScrollChangedListenerListener;

public class OnScrollChangedListenerListenerSimple implements OnScrollChangedListenerListener {
    @Override
    public void onScrollChanged(int l, int t, int oldL, int oldT) {

    }

    @Override
    public void onScrollTop() {

    }

    @Override
    public void onScrollBottom() {

    }
}
