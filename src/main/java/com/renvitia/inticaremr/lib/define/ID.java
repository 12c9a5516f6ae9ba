/*
 * Shares integer codes and one string key as compile-time constants. Interface fields are
 * implicitly public, static and final, so their values are inlined into the code that uses them,
 * and that code must be rebuilt after a change. Some numbers repeat, so those pairs cannot be told
 * apart by value alone.
 */
package com.renvitia.inticaremr.lib.define;

public interface ID {
	
	/** 返回  openId或accessToken数组 */
	public static final int RETURN_OPENID_ACCESSTOKEN = 0;
	
	/** 返回  nickName或uid数组 */
	public static final int RETURN_NICKNAME_UID = 1;
	
	public static final int UPDATE_TIMER = 303;
	public static final int MSG_UPDATE_HR = 603;
	
	// 连接设备
	public static final String KEY_IS_FIRST_RUN_DOCTOR = "isFirstRunDoctor";
	// 记录是否连接过，自启引导
	public static final int BLUE_AUTO_CHECK = 2001;
	// 手机不支持蓝牙
	public static final int BLUE_NOT_SUPPORT = 2016;
	// 停止搜索蓝牙
	public static final int BLUE_STOP_SCAN = 2021;
	// 开启引导时跳过
	public static final int GUIDE_SKIP = 2020;
	
	//=============== 关于设备广播通知处理
	/**
	 * 消息处理 通知回调
	 */
	public static final int MSG_USER_ALARM = 2002;//心电仪通知，尖端时的通知操作
	/**
	 * The device codes run from 2003 upward, with MSG_FIND_DEVICE at 2017 placed after
	 * MSG_CHOOSE_DEVICE at 2018.
	 */
	public static final int MSG_DEVICE_CONNECTED_SUCCESS = 2003;
	public static final int MSG_DEVICE_CONNECTED_FALIED = 2004;
	public static final int MSG_DEVICE_DISCONNECTED= 2005;
	public static final int MSG_DROP= 2006;
	public static final int MSG_MARK_EDIT = 2007;
	public static final int MSG_HEART_RATE= 2008;
	public static final int MSG_DISEASE_LIST= 2009;
	public static final int MSG_DEVICE_POWER_CHANGE= 2010;
	public static final int MSG_DEVICE_CONNECTING= 2011;
	public static final int MSG_FOUND_BLE_NOBIND= 2012;
	public static final int MSG_MARK_FAIL= 2013;
	public static final int MSG_STEP = 2014;
	public static final int MSG_DISEASE_SOME= 2015;
	public static final int MSG_CHOOSE_DEVICE = 2018;
	public static final int MSG_FIND_DEVICE= 2017;
	
	public static final int ACTION_GATT_SERVICES_DISCOVERED= 2064;
	/**
	 * Holds 2021, the same as BLUE_STOP_SCAN, so one switch cannot have case labels for both;
	 * duplicate labels do not compile.
	 */
	public static final int MSG_DROP_RECONNECTED= 2021;

	//=============== 微信
	public static final int MSG_WX_SUCCESS= 2068;
	public static final int MSG_UPDATEPROGRESS= 2067;
	
	public static final int MSG_WX_CANCEL= 2069;
	//绑定手机号
	public static final int MSG_BOUND_SUCCESS= 2070;
	public static final int MSG_WX_SUCCESS_TO_BOUND = 2071;

	public static final int MSG_BOUND_PHONE_RESULT = 2072;
	public static final int MSG_CHANGE_PHONE_RESULT = 2073;

	//=============== topbar
	public static final int MSG_TOUXIANG_SUCCESS = 4002;

	//===============运动
	public static final int MSG_SPORT_MAIN_FAMILY = 51010;
	/**
	 * Sits at 2063, just below ACTION_GATT_SERVICES_DISCOVERED at 2064.
	 */
	public static final int UPDATE_DATE_RECORD = 2063;
}
