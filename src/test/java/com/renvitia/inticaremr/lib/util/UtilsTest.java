/*
 * Calls the static Utils helpers that measurement and form screens rely on, each with fixed
 * inputs, and asserts exact results for time spans, date order, age, rounding, phone and email
 * checks and the MD5 digest.
 */
package com.renvitia.inticaremr.lib.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The helpers of Utils that measurements and forms rest on: dates, numbers, validation. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void durationBetweenTwoTimesRoundTripsThroughSeconds() {
        // HrvMeasureActivity: duration text from begin/end, then back to seconds for the record.
        String duration = Utils.getTimeBetweenValues("2024-03-01 23:30:00", "2024-03-02 00:32:05");
        // 23:30:00 to 00:32:05 the next day crosses midnight and still gives 1 h 2 min 5 s, so the
        // span is taken from full date-times, not from clock times alone.
        assertEquals("01:02:05", duration);
        // 1·3600 + 2·60 + 5 = 3725; secToTime must turn that back into the same zero-padded text
        // for the round trip to hold.
        assertEquals(3725, Utils.timeToSec(duration));
        assertEquals(duration, Utils.secToTime(Utils.timeToSec(duration)));
    }

    @Test
    public void compareDatesIsNegativeOnlyWhenTheEndIsBeforeTheBegin() {
        // The result is the end relative to the begin: 1 when the second date is later, 0 when
        // equal, -1 when earlier.
        assertEquals(1, Utils.compareDates("2024-02-28", "2024-03-01"));
        assertEquals(0, Utils.compareDates("2024-03-01", "2024-03-01"));
        assertEquals(-1, Utils.compareDates("2024-03-01", "2024-02-28"));
    }

    @Test
    public void ageCountsAYearOnlyFromTheBirthdayOn() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar birthdayToday = Calendar.getInstance();
        birthdayToday.add(Calendar.YEAR, -30);
        // The clone keeps the same instant, so the two birthdays differ by exactly one day, and
        // the later one has not come round yet this year.
        Calendar birthdayTomorrow = (Calendar) birthdayToday.clone();
        birthdayTomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(30, Utils.calcalculateAge(format.format(birthdayToday.getTime())));
        assertEquals(29, Utils.calcalculateAge(format.format(birthdayTomorrow.getTime())));
    }

    @Test
    public void numbersAreRoundedHalfUp() {
        assertEquals(6.71, Utils.formatDistance(6.714), 0);
        // A delta of 0 demands exact doubles; 6.715 becoming 6.72 shows a 5 in the dropped digit
        // rounds up.
        assertEquals(6.72, Utils.formatDistance(6.715), 0);
        assertEquals(1.3, Utils.formatDouble(1.25, 1), 0);
        // -1.5 becoming -2.0 shows halves round away from zero, not toward positive infinity.
        assertEquals(-2.0, Utils.formatDouble(-1.5, 0), 0);
    }

    @Test
    public void validationOfPhoneEmailAndPasswordDigest() {
        assertTrue(Utils.isMobileNO("13912345678"));
        // Only eleven digits pass, and a 2 after the leading 1 is refused.
        assertFalse(Utils.isMobileNO("12912345678"));
        assertFalse(Utils.isMobileNO("1391234567"));
        assertFalse(Utils.isMobileNO("139123456789"));

        assertTrue(Utils.isEmail("li.ming@mail.example.cn"));
        assertFalse(Utils.isEmail("li.ming@example"));
        assertFalse(Utils.isEmail("li.ming.example.cn"));

        // The standard MD5 digest of "abc" as lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMD5("abc"));
    }
}
