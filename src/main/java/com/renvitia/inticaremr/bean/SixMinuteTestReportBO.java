/*
 * Bundles the five parts of a six-minute test report: the family member, the prescription, the
 * stop reason option, the test info and the test result. It only holds references. The getters
 * return the stored objects themselves, so changes made through them show in the report, and any
 * part never set stays null.
 */
package com.renvitia.inticaremr.bean;

public class SixMinuteTestReportBO {
    private FamilyMemberBO customerFamily;//用户信息
    private SixMinuteTestEprescriptionBO eprescription;//处方信息
    private SixMinuteTestStopReasonBO stopReasonBO;//中止原因选项
    private StressTestInfoBO stressTestInfo;//检查项目
    /**
     * Typed as StressTestSixBO rather than SixMinuteTestResultBO, so result data must already be
     * in that form to be attached here.
     */
    private StressTestSixBO stressTestSix;//六分钟检测结果

    public FamilyMemberBO getCustomerFamily() {
        return customerFamily;
    }

    public void setCustomerFamily(FamilyMemberBO customerFamily) {
        this.customerFamily = customerFamily;
    }

    public SixMinuteTestEprescriptionBO getEprescription() {
        return eprescription;
    }

    public void setEprescription(SixMinuteTestEprescriptionBO eprescription) {
        this.eprescription = eprescription;
    }

    public SixMinuteTestStopReasonBO getStopReasonBO() {
        return stopReasonBO;
    }

    public void setStopReasonBO(SixMinuteTestStopReasonBO stopReasonBO) {
        this.stopReasonBO = stopReasonBO;
    }

    public StressTestInfoBO getStressTestInfo() {
        return stressTestInfo;
    }

    public void setStressTestInfo(StressTestInfoBO stressTestInfo) {
        this.stressTestInfo = stressTestInfo;
    }

    public StressTestSixBO getStressTestSix() {
        return stressTestSix;
    }

    public void setStressTestSix(StressTestSixBO stressTestSix) {
        this.stressTestSix = stressTestSix;
    }
}
