package com.renvitia.inticaremr.bean;

/**
 * Average heart rate at one speed.
 */
public class SpeedAveHrBO {
}
