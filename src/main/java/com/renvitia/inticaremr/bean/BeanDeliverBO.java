/*
 * Acts as one process-wide holder through which code hands records, lists and settings to other
 * code: one side calls a setter on getInstance(), and a later reader calls the matching getter on
 * the same instance. Every setter keeps the reference it receives rather than a copy, so later
 * changes the caller makes to a passed list or bean show through to readers. Values stay until
 * overwritten, and nothing here clears them, so a reader can see data left from an earlier flow.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;
import java.util.Map;

public class BeanDeliverBO {
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static BeanDeliverBO beanDeliver;
	public static BeanDeliverBO getInstance(){
		if(beanDeliver == null){
			beanDeliver = new BeanDeliverBO();
		}
		return beanDeliver;
	}
	
	private boolean isBleConnected = false;
	/**
	 * The field shares the name of its type; in setMieRecordBO the bare name MieRecordBO on the
	 * left of the assignment resolves to this field.
	 */
	private MieRecordBO MieRecordBO;
	private List<MieRecordBO> medicines;
	private List<EcgPointEntyBO> abnormals;
	private List<String> ecgChecks;
	/**
	 * Groups EcgDisease lists under String keys; the map is stored as given, so its keys and any
	 * null values are whatever the setter's caller put in.
	 */
	private Map<String,List<EcgDisease>> diseaseList;
	private List<EcgMark> markList;
	private ElectrocardioBO healthRecord;
	private HrvRecordBO hrvRecord;
	private List<BpiRecordBO> bpiLists;
	private AtressTestAddBO atressTest;
	private SixMinuteTestBO sixMinuteTestBO;
	private SixMinuteTestUploadBO sixMinuteTestUploadBO;
	private int maxHr;
	/**
	 * A long that starts at 0, so a reader cannot tell an unset end time from a real value of 0.
	 */
	private long sportEndTime;
	
	private List<EcgDisease> ecgDiseaseList;
	public List<EcgDisease> getEcgDiseaseList() {
		return ecgDiseaseList;
	}
	public void setEcgDiseaseList(List<EcgDisease> ecgDiseaseList) {
		this.ecgDiseaseList = ecgDiseaseList;
	}
	private List<String> ecgDates;
	
	public SixMinuteTestUploadBO getSixMinuteTestUploadBO() {
		return sixMinuteTestUploadBO;
	}
	public void setSixMinuteTestUploadBO(SixMinuteTestUploadBO sixMinuteTestUploadBO) {
		this.sixMinuteTestUploadBO = sixMinuteTestUploadBO;
	}
	private Recipe recipe;
	private String mac_addr;
	/**
	 * Each entry is a String array whose length and layout this holder never checks.
	 */
	private  List<String[]> ecgDataList;
	public List<String[]> getEcgDataList() {
		return ecgDataList;
	}
	public void setEcgDataList(List<String[]> ecgDataList) {
		this.ecgDataList = ecgDataList;
	}
	public String getMac_addr() {
		return mac_addr;
	}
	public void setMac_addr(String mac_addr) {
		this.mac_addr = mac_addr;
	}
	
	public Recipe getRecipe() {
		return recipe;
	}
	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
	}
	public int getMaxHr() {
		return maxHr;
	}
	public void setMaxHr(int maxHr) {
		this.maxHr = maxHr;
	}
	public long getSportEndTime() {
		return sportEndTime;
	}
	public void setSportEndTime(long sportEndTime) {
		this.sportEndTime = sportEndTime;
	}
	public List<String> getEcgChecks()
	{
		return ecgChecks;
	}
	public void setEcgChecks(List<String> ecgChecks)
	{
		this.ecgChecks = ecgChecks;
	}

	public AtressTestAddBO getAtressTest() {
		return atressTest;
	}
	public void setAtressTest(AtressTestAddBO atressTest) {
		this.atressTest = atressTest;
	}

	/**
	 * Package-private, unlike the other fields, so code in the same package can reach it without
	 * the accessors.
	 */
	BpiRecordBO bpiRecord;
	public BpiRecordBO getBpiRecord() {
		return bpiRecord;
	}
	public void setBpiRecord(BpiRecordBO bpiRecord) {
		this.bpiRecord = bpiRecord;
	}
	public List<String> getEcgDates() {
		return ecgDates;
	}
	public void setEcgDates(List<String> ecgDates) {
		this.ecgDates = ecgDates;
	}
	public Map<String,List<EcgDisease>> getDiseaseList() {
		return diseaseList;
	}
	public void setDiseaseList(Map<String,List<EcgDisease>> diseaseList) {
		this.diseaseList = diseaseList;
	}
	
	public List<EcgMark> getMarkList() {
		return markList;
	}
	public void setMarkList(List<EcgMark> markList) {
		this.markList = markList;
	}
	public ElectrocardioBO getHealthRecord() {
		return healthRecord;
	}
	public void setHealthRecord(ElectrocardioBO healthRecord) {
		this.healthRecord = healthRecord;
	}
	public List<EcgPointEntyBO> getAbnormals() {
		return abnormals;
	}
	public void setAbnormals(List<EcgPointEntyBO> abnormals) {
		this.abnormals = abnormals;
	}
	public MieRecordBO getMieRecordBO() {
		return MieRecordBO;
	}
	public void setMieRecordBO(MieRecordBO mieRecordBO) {
		MieRecordBO = mieRecordBO;
	}
	public List<MieRecordBO> getMedicines() {
		return medicines;
	}
	public void setMedicines(List<MieRecordBO> medicines) {
		this.medicines = medicines;
	}
	public HrvRecordBO getHrvRecord() {
		return hrvRecord;
	}
	public void setHrvRecord(HrvRecordBO hrvRecord) {
		this.hrvRecord = hrvRecord;
	}
	public List<BpiRecordBO> getBpiLists() {
		return bpiLists;
	}
	public void setBpiLists(List<BpiRecordBO> bpiLists) {
		this.bpiLists = bpiLists;
	}

	public SixMinuteTestBO getSixMinuteTestBO() {
		return sixMinuteTestBO;
	}
	public void setSixMinuteTestBO(SixMinuteTestBO sixMinuteTestBO) {
		this.sixMinuteTestBO = sixMinuteTestBO;
	}
	
}
