/*
 * Holds app-wide keys, codes, paths and server bases as static fields. The static block fixes the
 * two service base URLs from JVM system properties, falling back to the built-in defaults, and
 * sets a few keys and the device-name pattern when the class initializes. Non-final fields can be
 * reassigned at run time, but values already copied into other fields at load keep their old
 * contents.
 */
package com.renvitia.inticaremr.lib.define;

import android.os.Environment;
import android.text.TextUtils;

public class Constant {

    /**
     * Not final, so it can be switched at run time and every reader sees the current value.
     */
    public static boolean IS_DEBUG = false;

    public static final String LASTUSER_KEY = "inticare_lastuser";
    public static final String SETTINGS_KEY = "ele_user";

    /**
     * 8 * 1000 = 8000, a count of seconds times 1000, like the scan periods below.
     */
    public static final int AUTO_CONNECT_SLEEP_TIME = 8 * 1000;

    //=============== 关于设备数据
    public static final int REQUEST_CODE_USER_MANAGER = 200;
    /**
     * REGEX_DEVICE_NAME accepts this prefix followed only by letters, digits or underscores.
     */
    public static final String DEVICE_RREFIX = "INTICARE";
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE_STATE = "DEVICE_STATE";
    public static final String BLE_CONNECTE_STATE = "BleConnectState";
    public static final String BINDACTIVITY_ISMEASURE = "BindActivityIsMeasure";
    /**
     * The three state codes 1001 to 1003 are distinct from one another.
     */
    public static final int STATE_CONNECTED = 1001;
    public static final int STATE_DISCONNECTED = 1002;
    public static final int GATT_SERVICES_DISCOVERED = 1003;
    /**
     * Unlike its neighbours this field is not final, so any code may overwrite it, and a
     * comparison uses whatever value it holds at that moment.
     */
    public static int RESPONSE_DEVICE_SCAN = 503;//蓝牙设备列表的Activity返回码
    public static final int SCAN_PERIOD = 6 * 1000;//蓝牙自动搜索周期
    /**
     * 60 * 1000 = 60000, ten times SCAN_PERIOD.
     */
    public static final int SCAN_PERIOD_LONG = 60 * 1000;//蓝牙自动搜索周期(长)

    //=============== 消息
    public static final String NEWS_SIZE = "news_size";

    /**
     * Holds 2002, the same number as ID.MSG_USER_ALARM.
     */
    public static final int MSG_VISIT_NET_FAILED = 2002;

    //=============== 关于心电检测相关参数
    public static final String IS_INTENT_TEST_SIX = "isIntentToTestSix";
    //=============== 上传云端
    public static final String LONG_FILE_PRE_NAME = "ecg_";
    public static final int ECG_VIEW_VALUE = 123456;
    public static final String DATE_SPLIT = "-";
    /**
     * Senders and receivers must use exactly this action text for the intent to match.
     */
    public static final String ACTION_REFREASH_MSG = "com.renvitia.inticaremr.REFRSASH.MSG";

    // 本地最多只能保存的心电文件
    public static final int MAX_COUNT_SAVE = 50;

    //=========心电参数设置========================================================================
    public static final String SETTINGS_GAIN_KEY = "gain";//增益
    public static final String SETTINGS_TIMEBASE_KEY = "timeBase";//1s 2s 3s 4s

    public static final String SETTINGS_OPEN_MY = "my";//自己可见
    public static final String SETTINGS_OPEN_ALL = "all";//所有人可见

    public static final String FIRST_ENTRY_AUTHORIZATION = "first_entry_authorization";
    /**
     * The three sub-paths below begin with AGREEMENT's text, so they name pages beneath it.
     */
    public static final String AGREEMENT = "/agreement";
    public static final String PRIVACY = "/agreement/yszc";
    public static final String RECOVERY = "/agreement/fwxy";
    public static final String ADVISORY = "/agreement/zxxy";
    public static final int ECG_SAMPLE_FREQUENCY = 250;

    //====================================================================
    public static final String H5_BASE = "http://shop.example";//Release
    public static final String H5_TEST_BASE = "http://192.168.1.141:84";//Test
    /**
     * These paths begin and end with a slash, and H5_BASE and H5_TEST_BASE have no trailing slash,
     * so base plus path has exactly one separator.
     */
    public static final String STORE = "/product/list/";
    public static final String CART = "/cart/check/list/";
    public static final String ORDER = "/order/check/list/";
    public static final String ADDRESS = "/addr/check/list/";
    public static final String WALLET = "/user/coupon/check/list/";
    public static final String SHARE = "/product/activity/";
    public static final String ME_MAIN_FAMILY = "main_family";
    public static final String ME_FAMILY_METER_JSON = "meter_json";
    public static final String KEY_FAMILY_IMG = "FAMILY_IMG";//头像
    public static final String KEY_TIME_LENGTH = "timeLength";


    // 本地主存储目录
    public static final String SOFT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inticareMR";
    public static String ECG_PATH = "/inticare_ecg_history";
    /**
     * Joined when the class loads, so reassigning ECG_PATH afterwards does not change it; it holds
     * SOFT_PATH followed by /inticare_ecg_history.
     */
    public static String HISTORY_LONG_FILE_PATH = Constant.SOFT_PATH + Constant.ECG_PATH;

    // log存储文件夹
    public static final String LOG_PATH = SOFT_PATH + "/log";
    /**
     * Not final, so the minimum of 6 can be changed at run time.
     */
    public static int MIN_PASSWORD_LENGTH = 6;
    public static final String PREFERENCES_USERINFO = "userInfo";
    /**
     * The static block copies this into BASE_URL when the property is unset, so later changes to
     * product_url never reach BASE_URL.
     */
    public static String product_url = "http://service.example/";

    public static final String IDCARD = "/identity/check/query/";

    public static String local_url = "http://192.168.1.115:8080/";

    public static final String test_url = "http://service.example/";

    public static final String product_url_doctor = "http://medic.example/";

    //测试环境（doctor master）
    public static final String test_url_doctor = "http://203.0.113.10:10092/";


    //=========用户信息==============================
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_USER_PASSWORD = "userPwd";
    public static final String KEY_USER_APIKEY = "userApikey";   //返回的apikey
    public static final String KEY_USER_OPENID = "userOpenid";
    public static final String KEY_LAST_USER_ID = "lastUID";

    public static final String KEY_UID = "UID";

    public static final String KEY_USER_APIKEY2 = "userApikey2"; //key验证，请求参数变量，跟随每次参数提交需变为
    public static final String KEY_SHORT_TOKEN = "SHORT_TOKEN";//关键验证key(就是2分钟后过期然后用刷新token请求刷新的，请求刷新需传KEY_LONG_TOKEN)
    public static final String KEY_LONG_TOKEN = "LONG_TOKEN";

    /**
     * BaseActivity.Exit reads this key with a default of 1 when it removes the push alias.
     */
    public static final String KEY_ALIAS = "ALIAS"; //极光
    //家庭成员名称
    public static final String KEY_FAMILY_NAME = "FAMILY_NAME";
    public static final String KEY_FAMILY_ID = "FAMILY_ID";
    //家庭成员头像路径
    public static final String KEY_IMAGE_PATH = "IMAGE_PATH";
    //家庭成员体重
    public static final String KEY_WEIGHT = "WEIGHT";
    //家庭成员身高
    public static final String KEY_HEIGHT = "HEIGHT";
    //家庭成员性别
    public static final String KEY_SEX = "SEX";
    //家庭成员出生日期
    public static final String KEY_BIRTH = "BIRTH";

    //联系电话
    public static final String KEY_CONTACT_PHONE = "CONTACT_PHONE";

    public static final String KEY_ECG = "ECG";

    //sport表
    public static final String KEY_SPORT = "SPORT";

    //家庭是否登陆的标志
    public static final String KEY_IS_LOGIN = "IS_LOGIN";
    /**
     * On logout, BaseActivity.Exit writes false to KEY_IS_LOGIN and true to KEY_IS_MAIN, and
     * blanks the family profile keys listed with them.
     */
    public static final String KEY_IS_MAIN = "IS_MAIN";
    //第一次运行，用来进行一些首次初始化操作
    public static final String KEY_IS_FIRST = "IS_FIRST";

    public static String KEY_LOGIN_ERROR_MSG = "loginErrorMsg";
    public static String KEY_IS_FIRST_RUN = "isFirstRun";

    /**
     * These hold the same text as SETTINGS_GAIN_KEY and SETTINGS_TIMEBASE_KEY, so both names read
     * and write the same stored entry.
     */
    public static final String KEY_SETTINGS_GAIN = "gain";
    public static final String KEY_SETTINGS_TIMEBASE = "timeBase";
    public static final String KEY_VOICE_OPEN = "voiceOpen";

    //权限选择
    public static String DISEASE_POSITION = "diseasePosition";//标准
    public static String DISEASE_POSITION_ECG = "diseasePositionECG";//心电看条

    // 心电图选项系统程序自启动
    public static final String KEY_IS_SELF_START = "self_starting";
    // 心电图选项忽略电池优化
    public static final String KEY_IS_BATTERY_OPT = "battery_optimization";
    // 本地存储
    public static final String LOCAL_IS_HEALTH = "local_health";
    // 是否显示唯一检测新闻用于每次更新标志位
    public static final String KEY_IS_ASK_DOCTOR = "IS_ASK_DOCTOR";
    public static final String KEY_IS_READ_ONE = "IS_READ_ONE";

    // 存储键值
    public static final String KEY_IS_FIRST_TEST_SIX = "IS_FIRST_TEST_SIX";

    // 显示蓝牙特征UUID
    public static final String SP_DEVICE_UUID = "device_uuid";
    // 异常波形的组数
    public static final String SP_ECG_MEASURE_30_ALTER = "ecg_measure_30_alter";
    // 异常波形的组数哪一天更新
    public static final String SP_ECG_MEASURE_30_ALTER_DATE = "ecg_measure_30_alter_date";

    /**
     * A mutable default of 3 that any code can overwrite.
     */
    public static int DISEASE_VIEW_TYPE = 3;
    public static String KEY_DISEASE_VIEW_TYPE = "diseaseViewType";
    public static String KEY_BACK_RULE = "backRule";
    /**
     * The distinct values 1 and 2 let a stored choice be compared against either.
     */
    public static int BACK_RULE_ALL_NET = 1;
    public static int BACK_RULE_ONLY_WIFI = 2;

    //=========微信支付==============================
    public static final String WX_APPID = "YOUR_WX_APP_ID";


    //=====================分享=======================
    public static String WEB_REGIST_PROTOCOL = "http://www.portal.example/confirm_hf_reg";
    public static String WEB_SERVICE_PROTOCOL = "http://www.portal.example/confirm_hf_app";

    //设置
    public static final String KEY_COPY_IN_WIFI = "copyInWifi";

    //公有配置用户id
    public static final String SETTINGS_KEY_SET = "inticare_settings";
    public static final String SETTINGS_HINT_KEY = "messageHint";
    public static final String SETTINGS_VOICE_KEY = "voice";
    public static final String SETTINGS_BACKUP_KEY = "isAutoBackup";
    public static final String SETTINGS_TOPHINT_KEY = "topHint";
    public static final String SETTINGS_FAMILY_ID = "familyId";
    public static final String SETTINGS_INFO = "private_info";
    public static final String DATECHOOSE_KEY = "date_choose";
    public static final String UPDATE_IS_VERSION = "local_version";
    public static final int REQUEST_CODE_AVATAR = 801;
    public static final int REQUEST_CODE_AVATAR_ZOOM = 802;
    public static final int REQUEST_CODE_CAMERA_AVATAR = 809;

    /**
     * Both hold 315, but one is a request code and the other a result code, which Android compares
     * separately, so they do not collide.
     */
    public static final int REQUEST_CODE_LOGINACTIVITY = 315;//重新登录requestcode
    public static final int RESULT_CODE_REGISTERACTIVITY = 315;

    /**
     * Blank finals, so the static block must assign each exactly once, and the compiler enforces
     * this.
     */
    public static final String BASE_URL;
    public static final String BASE_URL_DOCTOR;
    public static String REGEX_DEVICE_NAME;
    public static String KEY_IS_FIRST_ENTRY;
    public static String KEY_IS_RECOVERY_PROTOCOL;

    static {
        TextUtils.equals("release", "release");
        // System.getProperty returns the second argument when the property is unset, so BASE_URL
        // is product_url unless the property overrides it.
        BASE_URL = System.getProperty("inticaremr.base_url", product_url);
        TextUtils.equals("release", "release");
        BASE_URL_DOCTOR = System.getProperty("inticaremr.base_url_doctor", product_url_doctor);
        // String.matches needs the whole name to fit, so INTICARE_A1 matches while INTICARE-1 does
        // not.
        REGEX_DEVICE_NAME = "INTICARE[0-9a-zA-Z\\_]{0,}";
        KEY_IS_FIRST_ENTRY = "isFirstEntry";
        KEY_IS_RECOVERY_PROTOCOL = "isRecoveryProtocolAgree";
    }

}
