/*
 * Checks DateUtil.getConverstionTimeStr against SimpleDateFormat for three ages of message: shown
 * as bare time, as "昨天" plus time, and as full date.
 */
package com.dalvatix.lincom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The time a conversation row shows (ConversationListAdapter): today, yesterday, before this year. */
public class DateUtilTest {

    @Test
    public void conversationTimeByAge() {
        long now = System.currentTimeMillis();
        long hourAgo = now - 60 * 60 * 1000L;
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(hourAgo)), DateUtil.getConverstionTimeStr(hourAgo));

        long dayAndHalfAgo = now - 36 * 60 * 60 * 1000L;
        assertEquals("昨天 " + new SimpleDateFormat("HH:mm").format(new Date(dayAndHalfAgo)),
                DateUtil.getConverstionTimeStr(dayAndHalfAgo));

        // Going 732 days back always lands in an earlier calendar year, so isLastYearTime is true
        // and the full date and time are shown.
        long twoYearsAgo = now - 2 * 366 * DateUtil.DAY_MILLSEC;
        assertTrue(DateUtil.isLastYearTime(twoYearsAgo));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(twoYearsAgo)),
                DateUtil.getConverstionTimeStr(twoYearsAgo));
    }
}
