/*
 * Mutable event object with the same shape as the ECG table event: an int table type and a boolean
 * last flag, both changeable through setters after construction.
 */
package com.renvitia.inticaremr.lib.eventbus;

public class HrvTableDateEvent {
   private int tabletype;
    private boolean last;

    public HrvTableDateEvent(int tabletype, boolean last) {
        this.tabletype = tabletype;
        this.last = last;
    }

    public int getTabletype() {
        return tabletype;
    }

    public void setTabletype(int tabletype) {
        this.tabletype = tabletype;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
