/*
 * Pairs a list of EcgDisease entries with an int count in two plain fields; nothing here derives
 * the count from the list or keeps the two in step.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

public class FindFragmentBO {
    private List<EcgDisease> ecgDisease;
    private int waitDeal;

    public List<EcgDisease> getEcgDisease() {
        return ecgDisease;
    }

    public void setEcgDisease(List<EcgDisease> ecgDisease) {
        this.ecgDisease = ecgDisease;
    }

    public int getWaitDeal() {
        return waitDeal;
    }

    public void setWaitDeal(int waitDeal) {
        this.waitDeal = waitDeal;
    }
}
