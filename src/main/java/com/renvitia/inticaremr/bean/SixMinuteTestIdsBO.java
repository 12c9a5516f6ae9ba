/*
 * Carries a stress test id and its stress test info id together as one object, so both keys can be
 * passed at once; either may be null until set.
 */
package com.renvitia.inticaremr.bean;

public class SixMinuteTestIdsBO {
    private String stressTestId;
    private String stressTestInfoId;

    public String getStressTestId() {
        return stressTestId;
    }

    public void setStressTestId(String stressTestId) {
        this.stressTestId = stressTestId;
    }

    public String getStressTestInfoId() {
        return stressTestInfoId;
    }

    public void setStressTestInfoId(String stressTestInfoId) {
        this.stressTestInfoId = stressTestInfoId;
    }
}
