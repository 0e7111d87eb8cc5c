/*
 * Checks DateUtil's two time rules on fixed calendars: whether a time lies in an HHmm window, and
 * whether an update is a Thursday's first since the stored removal date.
 */
package jp.draratro.mybravia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute);
    }

    @Test
    public void quietWindowsIncludeTheirEndsAndMayCrossMidnight() {
        // At 01:30, 0100–0530 holds and 0000–0130 holds because the end is inclusive, while
        // 0200–0530 does not. 2300–0200 wraps past midnight and holds, 2300–0100 wraps but ends
        // earlier, and empty bounds never match.
        Calendar night = at(2026, Calendar.DECEMBER, 10, 1, 30);
        assertTrue(DateUtil.isTargetPeriod("0100", "0530", night));
        assertTrue(DateUtil.isTargetPeriod("0000", "0130", night));
        assertFalse(DateUtil.isTargetPeriod("0200", "0530", night));
        assertTrue(DateUtil.isTargetPeriod("2300", "0200", night));
        assertFalse(DateUtil.isTargetPeriod("2300", "0100", night));
        assertFalse(DateUtil.isTargetPeriod("", "", night));
    }

    @Test
    public void addedWatchNextRowsAreRemovedOnceEachThursday() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar thursday = at(2026, Calendar.DECEMBER, 10, 9, 0);
        // A Wednesday never counts. Once the Thursday is stored, later that day is false, and the
        // next Thursday is true again.
        assertFalse(DateUtil.isThursdaysFirstUpdate(context, at(2026, Calendar.DECEMBER, 9, 9, 0)));
        assertTrue(DateUtil.isThursdaysFirstUpdate(context, thursday));
        ActivityUtil.setRemoveAddWatchNextDate(context, thursday);
        assertFalse(DateUtil.isThursdaysFirstUpdate(context, at(2026, Calendar.DECEMBER, 10, 18, 0)));
        assertTrue(DateUtil.isThursdaysFirstUpdate(context, at(2026, Calendar.DECEMBER, 17, 9, 0)));
    }
}
