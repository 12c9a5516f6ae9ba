/*
 * Exercises two local stores on the test application's database. DBUtil keeps six-minute walk
 * records keyed by member id and test time, and DButils keeps ECG and sport rows keyed by a long
 * id. DBUtil's singleton is dropped before each test so that instance() opens over this test's
 * database. record() fills every column, and only() reads back through the not-uploaded query. As
 * the tests show, upload flags 0 and 2 count as pending there, but 1 does not.
 */
package com.renvitia.inticaremr.datebase;

import com.renvitia.inticaremr.bean.ElectrocardioDB;
import com.renvitia.inticaremr.bean.SixMinuteTestUploadBO;
import com.renvitia.inticaremr.bean.SportDB;
import com.renvitia.inticaremr.lib.util.DButils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The local stores of records not yet uploaded: DBUtil's six-minute walk records (SQLite) and
 * DButils' ECG and sport rows (the application's greenDAO session).
 */
@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    /**
     * All records a test expects to find share this member id. Other ids are used to check that
     * queries filter by member.
     */
    private static final String FAMILY = "f-1";

    /** Each test has its own application; the singleton is made over this one's database. */
    @Before
    public void freshDBUtil() throws Exception {
        Field field = DBUtil.class.getDeclaredField("dbUtil");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Every field is fixed except member, time and isUpload, because the pending query filters on
     * isUpload.
     */
    private static SixMinuteTestUploadBO record(String familyId, String testTime, int isUpload) {
        SixMinuteTestUploadBO record = new SixMinuteTestUploadBO();
        record.setFamilyId(familyId);
        record.setTestTime(testTime);
        record.setSpeed(4.25);
        record.setDurationTime(360);
        record.setType(1);
        record.setMaxHeartRate(131);
        record.setAllHr("88,90,131");
        record.setDistance("412.5");
        record.setEcgLocationFile("/sdcard/ecg/six.txt");
        record.setIsUpload(isUpload);
        record.setIsFileUpload(0);
        return record;
    }

    /**
     * This searches only the pending list, so a record flagged 1 can never be found here and the
     * lookup ends in an AssertionError.
     */
    private static SixMinuteTestUploadBO only(String testTime) {
        for (SixMinuteTestUploadBO record : DBUtil.instance().querySixRecordNotUpload(FAMILY)) {
            if (testTime.equals(record.getTestTime())) return record;
        }
        throw new AssertionError("no pending record at " + testTime);
    }

    @Test
    public void addedRecordExistsUnderItsMemberAndTimeWithAllItsValues() {
        DBUtil db = DBUtil.instance();
        assertFalse(db.isRecordExist(FAMILY, "2024-03-01 09:00:00"));
        db.addSixRecord(record(FAMILY, "2024-03-01 09:00:00", 0));

        assertTrue(db.isRecordExist(FAMILY, "2024-03-01 09:00:00"));
        // Existence needs both member and time to match exactly. A time one second later, or
        // another member, reads as absent.
        assertFalse(db.isRecordExist(FAMILY, "2024-03-01 09:00:01"));
        assertFalse(db.isRecordExist("f-2", "2024-03-01 09:00:00"));

        SixMinuteTestUploadBO stored = only("2024-03-01 09:00:00");
        // A delta of 0 requires the double to come back exactly as it was stored.
        assertEquals(4.25, stored.getSpeed(), 0);
        assertEquals(360, stored.getDurationTime());
        assertEquals(1, stored.getType());
        assertEquals(131, stored.getMaxHeartRate());
        assertEquals("88,90,131", stored.getAllHr());
        assertEquals("412.5", stored.getDistance());
        assertEquals("/sdcard/ecg/six.txt", stored.getEcgLocationFile());
    }

    @Test
    public void eachUpdateChangesItsFieldsOfTheKeyedRecordOnly() {
        DBUtil db = DBUtil.instance();
        db.addSixRecord(record(FAMILY, "2024-03-01 09:00:00", 0));
        db.addSixRecord(record(FAMILY, "2024-03-02 09:00:00", 0));

        // The four updates each write different columns on the same key. The checks below show
        // that none overwrites another's columns or the max heart rate set at insert.
        db.updateSixRecord(FAMILY, "2024-03-01 09:00:00", "/files/six.txt", "file-7");
        db.updateSixRecordOneMinute(FAMILY, "2024-03-01 09:00:00", "恢复良好", 102);
        db.updateSixRecordFeedBack(FAMILY, "2024-03-01 09:00:00", "胸痛", "气短");
        // This overload takes isUpload first and isFileUpload second, matching the asserted 2 and
        // 1.
        db.updateSixRecord(FAMILY, "2024-03-01 09:00:00", 2, 1);

        SixMinuteTestUploadBO updated = only("2024-03-01 09:00:00");
        assertEquals("/files/six.txt", updated.getEcgFilePath());
        assertEquals("file-7", updated.getEcgFileId());
        assertEquals("恢复良好", updated.getFeedback());
        assertEquals(102, updated.getOneMinteHr());
        assertEquals("胸痛", updated.getReason());
        assertEquals("气短", updated.getSymptom());
        assertEquals(2, updated.getIsUpload());
        assertEquals(1, updated.getIsFileUpload());
        assertEquals(131, updated.getMaxHeartRate());

        // This record shares the member but not the time, so it must keep its insert values: null
        // for unset text and 0 for the flag.
        SixMinuteTestUploadBO other = only("2024-03-02 09:00:00");
        assertEquals(null, other.getEcgFileId());
        assertEquals(null, other.getReason());
        assertEquals(0, other.getIsUpload());
    }

    @Test
    public void notUploadedQueryGivesTheMembersPendingRecordsInTimeOrder() {
        DBUtil db = DBUtil.instance();
        db.addSixRecord(record(FAMILY, "2024-03-03 09:00:00", 0));
        // Flag 2 still appears in the pending list below, while flag 1 does not.
        db.addSixRecord(record(FAMILY, "2024-03-01 09:00:00", 2));
        db.addSixRecord(record(FAMILY, "2024-03-02 09:00:00", 1));
        db.addSixRecord(record("f-2", "2024-03-01 10:00:00", 0));

        List<SixMinuteTestUploadBO> pending = db.querySixRecordNotUpload(FAMILY);
        // Results come sorted by test time in ascending order, whatever the insert order. The
        // other member's record is excluded.
        assertEquals(2, pending.size());
        assertEquals("2024-03-01 09:00:00", pending.get(0).getTestTime());
        assertEquals("2024-03-03 09:00:00", pending.get(1).getTestTime());

        // Setting the flag to 1 takes that record off the pending list.
        db.updateSixRecord(FAMILY, "2024-03-01 09:00:00", 1, 1);
        pending = db.querySixRecordNotUpload(FAMILY);
        assertEquals(1, pending.size());
        assertEquals("2024-03-03 09:00:00", pending.get(0).getTestTime());
    }

    @Test
    public void ecgRowsAreInsertedUpdatedListedAndDeleted() {
        DButils dao = DButils.getInstance();
        dao.insertEcg(new ElectrocardioDB(1709280000000L, "{\"a\":1}"));
        dao.insertEcg(new ElectrocardioDB(1709280000001L, "{\"a\":2}"));
        // updateEcg finds the row by its id and replaces its content.
        dao.updateEcg(new ElectrocardioDB(1709280000000L, "{\"a\":3}"));

        List<ElectrocardioDB> rows = dao.selectEcg();
        assertEquals(2, rows.size());
        // The row is picked out by id, because the order selectEcg returns is not relied on.
        ElectrocardioDB first = rows.get(0).getId() == 1709280000000L ? rows.get(0) : rows.get(1);
        assertEquals("{\"a\":3}", first.getEcgContent());

        // Deleting by the entity removes only its own id, leaving the other row.
        dao.deleteEcg(first);
        rows = dao.selectEcg();
        assertEquals(1, rows.size());
        assertEquals(1709280000001L, rows.get(0).getId());
    }

    @Test
    public void sportRowsAreInsertedUpdatedListedAndDeleted() {
        DButils dao = DButils.getInstance();
        dao.insertSport(new SportDB(1709280000000L, "{\"s\":1}"));
        dao.insertSport(new SportDB(1709280000001L, "{\"s\":2}"));
        // The sport update targets the second id, so the first row must come through untouched.
        dao.updateSport(new SportDB(1709280000001L, "{\"s\":3}"));

        List<SportDB> rows = dao.selectSport();
        assertEquals(2, rows.size());
        SportDB second = rows.get(0).getId() == 1709280000001L ? rows.get(0) : rows.get(1);
        assertEquals("{\"s\":3}", second.getSportContent());

        dao.deleteSport(second);
        rows = dao.selectSport();
        assertEquals(1, rows.size());
        assertEquals(1709280000000L, rows.get(0).getId());
        // The remaining row still holds its insert content, so the update changed only its own
        // row.
        assertEquals("{\"s\":1}", rows.get(0).getSportContent());
    }
}
