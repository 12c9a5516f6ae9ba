package com.renvitia.inticaremr.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.bean.SixMinuteTestUploadBO;
import com.renvitia.inticaremr.lib.util.HiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 6分钟步行试验记录的本地存储（SQLite）。
 * 每条记录以 (familyId, testTime) 为键，保存 SixMinuteTestUploadBO 的全部字段，直到上传成功；
 * isUpload: 0 未上传，2 心电文件已上传、记录未上传，1 记录已上传；isFileUpload: 0 未上传，1 已上传。
 * 所有取值都以 ? 参数传给 SQLite。
 */
public class DBUtil {

    private static final String TAG = DBUtil.class.getSimpleName();

    private static final String DB_NAME = "six_minute_test.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "SIX_RECORD";

    private static final String FAMILY_ID = "familyId";
    private static final String TEST_TIME = "testTime";
    private static final String REASON = "reason";
    private static final String STRESS_TEST_INFO_ID = "stressTestInfoId";
    private static final String STRESS_TEST_ID = "stressTestId";
    private static final String SPEED = "speed";
    private static final String EXERCISE_LOAD = "exerciseload";
    private static final String DURATION_TIME = "durationTime";
    private static final String GOAL_HEART_RATE = "goalheartrate";
    private static final String GENERATE = "generate";
    private static final String AT_RATE = "atRate";
    private static final String AT_METS = "atMets";
    private static final String TYPE = "type";
    private static final String STEP_NUM = "stepNum";
    private static final String ECG_LOCATION_FILE = "ecgLocationFile";
    private static final String STOP_FLAG = "stopFlag";
    private static final String MAX_HEART_RATE = "maxHeartRate";
    private static final String MIN_HEART_RATE = "minHeartRate";
    private static final String ALL_HR = "allHr";
    private static final String ABNORMAL_COUNT = "abnormalCount";
    private static final String ONE_MINTE_HR = "oneMinteHr";
    private static final String ECG_FILE_PATH = "ecgFilePath";
    private static final String ECG_FILE_ID = "ecgFileId";
    private static final String SYMPTOM = "symptom";
    private static final String TIRED = "tired";
    private static final String BREATH = "breath";
    private static final String DISTANCE = "distance";
    private static final String PREDICT_DISTANCE = "predictDistance";
    private static final String FEEDBACK = "feedback";
    private static final String BUTTON_ID = "buttonId";
    private static final String IS_UPLOAD = "isUpload";
    private static final String IS_FILE_UPLOAD = "isFileUpload";

    private static final String WHERE_KEY = FAMILY_ID + " = ? AND " + TEST_TIME + " = ?";

    private static DBUtil dbUtil;

    private final SQLiteOpenHelper helper;

    private DBUtil(Context context) {
        helper = new SixRecordOpenHelper(context.getApplicationContext());
    }

    public static synchronized DBUtil instance() {
        if (dbUtil == null) {
            dbUtil = new DBUtil(InticareMRApplication.getInstance());
        }
        return dbUtil;
    }

    /**
     * 是否已保存了该成员在该测试时间的记录
     */
    public synchronized boolean isRecordExist(String familyId, String testTime) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, TABLE, WHERE_KEY, keyArgs(familyId, testTime)) > 0;
    }

    /**
     * 保存一条新的6分钟试验记录
     */
    public synchronized void addSixRecord(SixMinuteTestUploadBO record) {
        ContentValues values = new ContentValues();
        values.put(FAMILY_ID, nonNull(record.getFamilyId()));
        values.put(TEST_TIME, nonNull(record.getTestTime()));
        values.put(REASON, record.getReason());
        values.put(STRESS_TEST_INFO_ID, record.getStressTestInfoId());
        values.put(STRESS_TEST_ID, record.getStressTestId());
        values.put(SPEED, record.getSpeed());
        values.put(EXERCISE_LOAD, record.getExerciseload());
        values.put(DURATION_TIME, record.getDurationTime());
        values.put(GOAL_HEART_RATE, record.getGoalheartrate());
        values.put(GENERATE, record.getGenerate());
        values.put(AT_RATE, record.getAtRate());
        values.put(AT_METS, record.getAtMets());
        values.put(TYPE, record.getType());
        values.put(STEP_NUM, record.getStepNum());
        values.put(ECG_LOCATION_FILE, record.getEcgLocationFile());
        values.put(STOP_FLAG, record.getStopFlag());
        values.put(MAX_HEART_RATE, record.getMaxHeartRate());
        values.put(MIN_HEART_RATE, record.getMinHeartRate());
        values.put(ALL_HR, record.getAllHr());
        values.put(ABNORMAL_COUNT, record.getAbnormalCount());
        values.put(ONE_MINTE_HR, record.getOneMinteHr());
        values.put(ECG_FILE_PATH, record.getEcgFilePath());
        values.put(ECG_FILE_ID, record.getEcgFileId());
        values.put(SYMPTOM, record.getSymptom());
        values.put(TIRED, record.getTired());
        values.put(BREATH, record.getBreath());
        values.put(DISTANCE, record.getDistance());
        values.put(PREDICT_DISTANCE, record.getPredictDistance());
        values.put(FEEDBACK, record.getFeedback());
        values.put(BUTTON_ID, record.getButtonId());
        values.put(IS_UPLOAD, record.getIsUpload());
        values.put(IS_FILE_UPLOAD, record.getIsFileUpload());
        long row = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        HiLog.i(TAG, "保存6分钟试验记录：" + record.getTestTime() + " row:" + row);
    }

    /**
     * 心电文件上传后，保存服务器上的文件路径和文件id
     */
    public synchronized void updateSixRecord(String familyId, String testTime, String ecgFilePath, String ecgFileId) {
        ContentValues values = new ContentValues();
        values.put(ECG_FILE_PATH, ecgFilePath);
        values.put(ECG_FILE_ID, ecgFileId);
        update(values, familyId, testTime);
    }

    /**
     * 更新上传状态：记录的上传标志和心电文件的上传标志
     */
    public synchronized void updateSixRecord(String familyId, String testTime, int isUpload, int isFileUpload) {
        ContentValues values = new ContentValues();
        values.put(IS_UPLOAD, isUpload);
        values.put(IS_FILE_UPLOAD, isFileUpload);
        update(values, familyId, testTime);
    }

    /**
     * 保存一分钟心率恢复的结论（测后反馈）和一分钟心率
     */
    public synchronized void updateSixRecordOneMinute(String familyId, String testTime, String feedback, int oneMinteHr) {
        ContentValues values = new ContentValues();
        values.put(FEEDBACK, feedback);
        values.put(ONE_MINTE_HR, oneMinteHr);
        update(values, familyId, testTime);
    }

    /**
     * 保存终止原因和症状
     */
    public synchronized void updateSixRecordFeedBack(String familyId, String testTime, String reason, String symptom) {
        ContentValues values = new ContentValues();
        values.put(REASON, reason);
        values.put(SYMPTOM, symptom);
        update(values, familyId, testTime);
    }

    /**
     * 查询该成员尚未上传的记录，按测试时间排序
     */
    public synchronized List<SixMinuteTestUploadBO> querySixRecordNotUpload(String familyId) {
        List<SixMinuteTestUploadBO> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, null, FAMILY_ID + " = ? AND " + IS_UPLOAD + " <> ?",
                new String[]{nonNull(familyId), "1"}, null, null, TEST_TIME)) {
            while (cursor.moveToNext()) {
                list.add(readRecord(cursor));
            }
        }
        return list;
    }

    private void update(ContentValues values, String familyId, String testTime) {
        int rows = helper.getWritableDatabase().update(TABLE, values, WHERE_KEY, keyArgs(familyId, testTime));
        HiLog.i(TAG, "更新6分钟试验记录：" + testTime + " " + values.keySet() + " rows:" + rows);
    }

    private static String[] keyArgs(String familyId, String testTime) {
        return new String[]{nonNull(familyId), nonNull(testTime)};
    }

    // Keys are stored as given; a null key is matched as the empty string it is saved as.
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static SixMinuteTestUploadBO readRecord(Cursor c) {
        SixMinuteTestUploadBO record = new SixMinuteTestUploadBO();
        record.setFamilyId(c.getString(c.getColumnIndexOrThrow(FAMILY_ID)));
        record.setTestTime(c.getString(c.getColumnIndexOrThrow(TEST_TIME)));
        record.setReason(c.getString(c.getColumnIndexOrThrow(REASON)));
        record.setStressTestInfoId(c.getString(c.getColumnIndexOrThrow(STRESS_TEST_INFO_ID)));
        record.setStressTestId(c.getString(c.getColumnIndexOrThrow(STRESS_TEST_ID)));
        record.setSpeed(c.getDouble(c.getColumnIndexOrThrow(SPEED)));
        record.setExerciseload(c.getDouble(c.getColumnIndexOrThrow(EXERCISE_LOAD)));
        record.setDurationTime(c.getInt(c.getColumnIndexOrThrow(DURATION_TIME)));
        record.setGoalheartrate(c.getInt(c.getColumnIndexOrThrow(GOAL_HEART_RATE)));
        record.setGenerate(c.getInt(c.getColumnIndexOrThrow(GENERATE)));
        record.setAtRate(c.getInt(c.getColumnIndexOrThrow(AT_RATE)));
        record.setAtMets(c.getDouble(c.getColumnIndexOrThrow(AT_METS)));
        record.setType(c.getInt(c.getColumnIndexOrThrow(TYPE)));
        record.setStepNum(c.getInt(c.getColumnIndexOrThrow(STEP_NUM)));
        record.setEcgLocationFile(c.getString(c.getColumnIndexOrThrow(ECG_LOCATION_FILE)));
        record.setStopFlag(c.getInt(c.getColumnIndexOrThrow(STOP_FLAG)));
        record.setMaxHeartRate(c.getInt(c.getColumnIndexOrThrow(MAX_HEART_RATE)));
        record.setMinHeartRate(c.getInt(c.getColumnIndexOrThrow(MIN_HEART_RATE)));
        record.setAllHr(c.getString(c.getColumnIndexOrThrow(ALL_HR)));
        record.setAbnormalCount(c.getInt(c.getColumnIndexOrThrow(ABNORMAL_COUNT)));
        record.setOneMinteHr(c.getInt(c.getColumnIndexOrThrow(ONE_MINTE_HR)));
        record.setEcgFilePath(c.getString(c.getColumnIndexOrThrow(ECG_FILE_PATH)));
        record.setEcgFileId(c.getString(c.getColumnIndexOrThrow(ECG_FILE_ID)));
        record.setSymptom(c.getString(c.getColumnIndexOrThrow(SYMPTOM)));
        record.setTired(c.getString(c.getColumnIndexOrThrow(TIRED)));
        record.setBreath(c.getString(c.getColumnIndexOrThrow(BREATH)));
        record.setDistance(c.getString(c.getColumnIndexOrThrow(DISTANCE)));
        record.setPredictDistance(c.getString(c.getColumnIndexOrThrow(PREDICT_DISTANCE)));
        record.setFeedback(c.getString(c.getColumnIndexOrThrow(FEEDBACK)));
        record.setButtonId(c.getString(c.getColumnIndexOrThrow(BUTTON_ID)));
        record.setIsUpload(c.getInt(c.getColumnIndexOrThrow(IS_UPLOAD)));
        record.setIsFileUpload(c.getInt(c.getColumnIndexOrThrow(IS_FILE_UPLOAD)));
        return record;
    }

    private static class SixRecordOpenHelper extends SQLiteOpenHelper {

        SixRecordOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + FAMILY_ID + " TEXT NOT NULL, "
                    + TEST_TIME + " TEXT NOT NULL, "
                    + REASON + " TEXT, "
                    + STRESS_TEST_INFO_ID + " TEXT, "
                    + STRESS_TEST_ID + " TEXT, "
                    + SPEED + " REAL, "
                    + EXERCISE_LOAD + " REAL, "
                    + DURATION_TIME + " INTEGER, "
                    + GOAL_HEART_RATE + " INTEGER, "
                    + GENERATE + " INTEGER, "
                    + AT_RATE + " INTEGER, "
                    + AT_METS + " REAL, "
                    + TYPE + " INTEGER, "
                    + STEP_NUM + " INTEGER, "
                    + ECG_LOCATION_FILE + " TEXT, "
                    + STOP_FLAG + " INTEGER, "
                    + MAX_HEART_RATE + " INTEGER, "
                    + MIN_HEART_RATE + " INTEGER, "
                    + ALL_HR + " TEXT, "
                    + ABNORMAL_COUNT + " INTEGER, "
                    + ONE_MINTE_HR + " INTEGER, "
                    + ECG_FILE_PATH + " TEXT, "
                    + ECG_FILE_ID + " TEXT, "
                    + SYMPTOM + " TEXT, "
                    + TIRED + " TEXT, "
                    + BREATH + " TEXT, "
                    + DISTANCE + " TEXT, "
                    + PREDICT_DISTANCE + " TEXT, "
                    + FEEDBACK + " TEXT, "
                    + BUTTON_ID + " TEXT, "
                    + IS_UPLOAD + " INTEGER NOT NULL DEFAULT 0, "
                    + IS_FILE_UPLOAD + " INTEGER NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (" + FAMILY_ID + ", " + TEST_TIME + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists; there is nothing to migrate yet.
        }
    }
}
