/*
 * Groups one six-minute test record: an id, a FamilyMemberBO, and four parts of the test held as
 * their own objects, namely the eprescription, the stop reason, the stress test info and the
 * result. The full constructor stores each argument by reference, so later changes to those
 * objects show through this one. The empty constructor leaves all six fields null, to be filled by
 * the setters.
 */
package com.renvitia.inticaremr.bean;

public class SixMinuteTestBO {
    private String id;
    private FamilyMemberBO customerFamily;
    private SixMinuteTestEprescriptionBO eprescription;
    private SixMinuteTestStopReasonBO stopReason;
    private SixMinuteTestStressTestInfoBO stressTestInfo;
    private SixMinuteTestResultBO stressTestSix;

    public SixMinuteTestBO(){
    }

    /**
     * Takes its arguments in field order and stores each as given, including null; nothing is
     * checked or copied.
     */
    public  SixMinuteTestBO(String id,FamilyMemberBO customerFamily,
            SixMinuteTestEprescriptionBO eprescription,
            SixMinuteTestStopReasonBO stopReason, SixMinuteTestStressTestInfoBO stressTestInfo, SixMinuteTestResultBO stressTestSix){
        this.id = id;
        this.customerFamily = customerFamily;
        this.eprescription = eprescription;
        this.stopReason = stopReason;
        this.stressTestInfo = stressTestInfo;
        this.stressTestSix = stressTestSix;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public SixMinuteTestStopReasonBO getStopReason() {
        return stopReason;
    }

    public void setStopReason(SixMinuteTestStopReasonBO stopReason) {
        this.stopReason = stopReason;
    }

    public SixMinuteTestStressTestInfoBO getStressTestInfo() {
        return stressTestInfo;
    }

    public void setStressTestInfo(SixMinuteTestStressTestInfoBO stressTestInfo) {
        this.stressTestInfo = stressTestInfo;
    }

    public SixMinuteTestResultBO getStressTestSix() {
        return stressTestSix;
    }

    public void setStressTestSix(SixMinuteTestResultBO stressTestSix) {
        this.stressTestSix = stressTestSix;
    }

    @Override
    public String toString() {
        // Prints each nested object through its own toString, so how much detail appears depends
        // on those classes; a part that is null prints as null.
        return "SixMinuteTestBO{" +
                "id='" + id + '\'' +
                ", customerFamily=" + customerFamily +
                ", eprescription=" + eprescription +
                ", stopReason=" + stopReason +
                ", stressTestInfo=" + stressTestInfo +
                ", stressTestSix=" + stressTestSix +
                '}';
    }
}
