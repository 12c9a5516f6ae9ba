/*
 * Mutable event object that carries an int table type and a boolean last flag; both are set in the
 * constructor and can be changed later through setters.
 */
package com.renvitia.inticaremr.lib.eventbus;

public class EcgTableDateEvent {
    private int tabletype;
    private boolean last;

    public EcgTableDateEvent(int tabletype, boolean last) {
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
