/*
 * Plain holder for a BLE device's display name, its address and a flag, set through setBind, that
 * marks whether it is bound.
 */
package com.renvitia.inticaremr.bean;

/**
 * A scanned or bound BLE device.
 */
public class BLEDeviceBO {

    private String name;
    private String address;
    private boolean bind;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}
