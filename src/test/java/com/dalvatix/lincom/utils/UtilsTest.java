/*
 * Checks Utils date-to-text formatting and parsing back, the handling of empty or non-date text,
 * and whole-year ages from a birthday timestamp.
 */
package com.dalvatix.lincom.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** Dates shown as text and read back, and a patient's age from the birthday timestamp. */
public class UtilsTest {

    @Test
    public void dateTextRoundTrip() {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every time field, so the millis are exact midnight and must equal what
        // getTimestamp parses from "1985/03/07".
        day.clear();
        day.set(1985, Calendar.MARCH, 7);
        assertEquals("1985/03/07", Utils.timestamp2Str(day.getTimeInMillis(), Constant.TIME_FORMAT2));
        assertEquals(day.getTimeInMillis(), Utils.getTimestamp("1985/03/07"));
        // The seconds stay cleared, and the minutes are padded, so 5 shows as "05".
        day.set(2016, Calendar.MARCH, 15, 9, 5);
        assertEquals("2016-03-15 09:05", Utils.timestamp2Str(day.getTimeInMillis(), Constant.TIME_FORMAT));
        // an order without a time (boxed null) shows nothing
        assertEquals("", Utils.timestamp2Str(null, Constant.TIME_FORMAT));
    }

    @Test
    public void textThatIsNoDateIsUnset() {
        assertEquals(0, Utils.getTimestamp(""));
        // Any text that does not parse as a date, such as the "请选择" placeholder, gives 0.
        assertEquals(0, Utils.getTimestamp("请选择"));
    }

    @Test
    public void ageCountsWholeYears() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        assertEquals("30", Utils.getAge(birth.getTimeInMillis()));
        // Moving the birthday one day later means this year's birthday has not come yet, so the
        // age drops to 29; moving it two months earlier puts the birthday in the past again,
        // giving 30.
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("29", Utils.getAge(birth.getTimeInMillis()));
        birth.add(Calendar.MONTH, -2);
        assertEquals("30", Utils.getAge(birth.getTimeInMillis()));
        // no birthdayTs in the profile
        assertEquals("", Utils.getAge(0));
    }
}
