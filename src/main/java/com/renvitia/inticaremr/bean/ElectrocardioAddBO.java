/*
 * Pairs two String ids, basicId and electrocardioId, with plain accessors; both start null and are
 * stored without checks.
 */
package com.renvitia.inticaremr.bean;

public class ElectrocardioAddBO {
    private String basicId;

    private String electrocardioId;


    public String getBasicId() {
        return basicId;
    }

    public void setBasicId(String basicId) {
        this.basicId = basicId;
    }

    public String getElectrocardioId() {
        return electrocardioId;
    }

    public void setElectrocardioId(String electrocardioId) {
        this.electrocardioId = electrocardioId;
    }
}
