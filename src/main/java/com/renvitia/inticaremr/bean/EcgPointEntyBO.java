/*
 * Holds one entry with date and time strings, an average rate, an abnormal int, an id string and
 * an offline content string, all through plain accessors.
 */
package com.renvitia.inticaremr.bean;

public class EcgPointEntyBO{
	private String offlineEcgContent;

	private String date;

	private String time;
	private int averageHr;
	/**
	 * An int rather than a boolean, so any value can be stored; it starts at 0.
	 */
	private int abnormal;
	private String ecgId;
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getAverageHr() {
		return averageHr;
	}

	public void setAverageHr(int averageHr) {
		this.averageHr = averageHr;
	}

	public int getAbnormal() {
		return abnormal;
	}

	public void setAbnormal(int abnormal) {
		this.abnormal = abnormal;
	}

	public String getEcgId() {
		return ecgId;
	}

	public void setEcgId(String ecgId) {
		this.ecgId = ecgId;
	}

	public String getOfflineEcgContent() {
		return offlineEcgContent;
	}

	public void setOfflineEcgContent(String offlineEcgContent) {
		this.offlineEcgContent = offlineEcgContent;
	}
}
