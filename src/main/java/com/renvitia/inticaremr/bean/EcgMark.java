/*
 * Holds one mark as two long ids, an int position and three text fields, each with a plain getter
 * and setter.
 */
package com.renvitia.inticaremr.bean;

public class EcgMark {
    private long markId;
    /**
     * A long here, while EcgPointEntyBO keeps ecgId as a String, so matching the two needs a
     * conversion.
     */
    private long ecgId;
    private int position;
    private String syndrome;
    /**
     * Plain text, and no format is checked.
     */
    private String markTime;
    private String advice;
    public long getMarkId() {
        return markId;
    }
    public void setMarkId(long markId) {
        this.markId = markId;
    }
    public String getSyndrome() {
        return syndrome;
    }
    public void setSyndrome(String syndrome) {
        this.syndrome = syndrome;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public String getMarkTime() {
        return markTime;
    }
    public void setMarkTime(String markTime) {
        this.markTime = markTime;
    }
    public String getAdvice() {
        return advice;
    }
    public void setAdvice(String advice) {
        this.advice = advice;
    }
	public long getEcgId() {
		return ecgId;
	}
	public void setEcgId(long ecgId) {
		this.ecgId = ecgId;
	}
    
}
