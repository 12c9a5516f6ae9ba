/*
 * Holds one test record as a flat set of mutable properties, each read and written through a plain
 * getter and setter with no checks, conversion or side effects. The class implements Serializable
 * and no field is transient, so every property travels with the object under standard Java
 * serialization. Nothing ties one property to another, so a caller must fill each related value
 * itself.
 */
package com.renvitia.inticaremr.bean;

import java.io.Serializable;

/**
 * Int and double properties start at 0 and String properties start at null, so a numeric value of
 * zero cannot be told apart from one that was never set.
 */
public class AtressTestAddBO implements Serializable {
private String id;
private String uid;
private String familyId;
/**
 * Stored as a double with no unit or range check, so any value, including a negative one or NaN,
 * is kept as given.
 */
private double speed;
/**
 * Kept as text, like frequency, distance and predictDistance, so the bean does no parsing; callers
 * decide the format and must parse it before computing with it.
 */
private String duration;
private String frequency;
/**
 * Separate from goalHeartRateMax and goalHeartRateMin; setting one never updates the others.
 */
private int goalheartrate;
private String generate;
private String atBp;
private int atRate;
private String maxBp;
private int maxRate;
/**
 * A plain int count that is not derived from any other property and starts at 0.
 */
private int abnormalCount;
/**
 * Like testTime and uploadTime, this time value is plain text, so the bean neither checks its
 * format nor keeps it in order with the other two.
 */
private String buildTime;
private double exerciseload;
private double atMets;
private double maxMets;
private String quietBp;
private int quietRate;
private String feedback;
private String testTime;
private String predictDistance;
private String clinical;
private String step;
private String tired;
private String breath;
private String uploadTime;
private String distance;
private String strength;
/**
 * The int code is stored without validation, and the class gives no meaning to any particular
 * value.
 */
private int type;
private String name;
private String stressTestInfoId;
/**
 * No rule keeps the minimum at or below the maximum: setGoalHeartRateMax(90) followed by
 * setGoalHeartRateMin(120) is stored as is.
 */
private int goalHeartRateMax;
private int goalHeartRateMin;
/**
 * picId and picUrl are set independently, so one can be filled while the other stays null.
 */
private String picId;
private String picUrl;
private String stopReason;
private String doctorAdvice;

	public String getPicId() {
		return picId;
	}
	
	public void setPicId(String picId) {
		this.picId = picId;
	}

public String getStopReason() {
	return stopReason;
}

public void setStopReason(String stopReason) {
	this.stopReason = stopReason;
}

public String getDoctorAdvice() {
	return doctorAdvice;
}

public void setDoctorAdvice(String doctorAdvice) {
	this.doctorAdvice = doctorAdvice;
}

public String getPicUrl() {
	return picUrl;
}

public void setPicUrl(String picUrl) {
	this.picUrl = picUrl;
}

public String getTestTime() {
	return testTime;
}

public void setTestTime(String testTime) {
	this.testTime = testTime;
}

public int getType() {
	return type;
}

public void setType(int type) {
	this.type = type;
}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid()
	{
		return uid;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}
	
	public String getFamilyId()
	{
		return familyId;
	}
	
	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}


	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}


	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	/**
	 * The lowercase "r" in this accessor's name ties it to goalheartrate, not to the Max/Min pair.
	 */
	public void setGoalheartrate(int goalheartrate) {
		this.goalheartrate = goalheartrate;
	}
	
	public int getGoalheartrate() {
		return goalheartrate;
	}

	public String getGenerate() {
		return generate;
	}

	public void setGenerate(String generate) {
		this.generate = generate;
	}

	public String getAtBp() {
		return atBp;
	}

	public void setAtBp(String atBp) {
		this.atBp = atBp;
	}


	public void setAtRate(int atRate) {
		this.atRate = atRate;
	}
	
	public int getAtRate() {
		return atRate;
	}

	public String getMaxBp() {
		return maxBp;
	}

	public void setMaxBp(String maxBp) {
		this.maxBp = maxBp;
	}

	public void setMaxRate(int maxRate) {
		this.maxRate = maxRate;
	}
	
	public int getMaxRate() {
		return maxRate;
	}

	public double getExerciseload() {
		return exerciseload;
	}

	public void setExerciseload(double exerciseload) {
		this.exerciseload = exerciseload;
	}

	public double getAtMets() {
		return atMets;
	}

	public void setAtMets(double atMets) {
		this.atMets = atMets;
	}

	public double getMaxMets() {
		return maxMets;
	}

	public void setMaxMets(double maxMets) {
		this.maxMets = maxMets;
	}
	
	public String getQuietBp() {
		return quietBp;
	}

	public void setQuietBp(String quietBp) {
		this.quietBp = quietBp;
	}

	public void setQuietRate(int quietRate) {
		this.quietRate = quietRate;
	}
	
	public int getQuietRate() {
		return quietRate;
	}


	public String getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(String buildTime) {
		this.buildTime = buildTime;
	}

	public int getAbnormalCount() {
		return abnormalCount;
	}

	public void setAbnormalCount(int abnormalCount) {
		this.abnormalCount = abnormalCount;
	}

	public String getTired() {
		return tired;
	}

	public void setTired(String tired) {
		this.tired = tired;
	}

	public String getBreath() {
		return breath;
	}

	public void setBreath(String breath) {
		this.breath = breath;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getStrength() {
		return strength;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}


	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}


	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getClinical() {
		return clinical;
	}

	public void setClinical(String clinical) {
		this.clinical = clinical;
	}

	public String getPredictDistance() {
		return predictDistance;
	}

	public void setPredictDistance(String predictDistance) {
		this.predictDistance = predictDistance;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStressTestInfoId() {
		return stressTestInfoId;
	}

	public void setStressTestInfoId(String stressTestInfoId) {
		this.stressTestInfoId = stressTestInfoId;
	}

	public int getGoalHeartRateMax() {
		return goalHeartRateMax;
	}

	public void setGoalHeartRateMax(int goalHeartRateMax) {
		this.goalHeartRateMax = goalHeartRateMax;
	}

	public int getGoalHeartRateMin() {
		return goalHeartRateMin;
	}

	public void setGoalHeartRateMin(int goalHeartRateMin) {
		this.goalHeartRateMin = goalHeartRateMin;
	}
}
