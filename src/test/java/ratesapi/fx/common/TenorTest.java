/*
 * Checks how Tenor parses mnemonics and ISO dates, and the EURUSD value dates
 * FxApiUtilities.getTenorDate gives relative to the system business date. weekdaysBetween counts
 * Monday to Friday on a GMT calendar with no holiday list, so the exact counts hold only when no
 * holiday falls in the span.
 */
package ratesapi.fx.common;

import com.db.tradingplus.common.util.Utilities;
import com.db.tradingplus.server.services.systemdate.SystemDate;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TenorTest {
    @Test
    public void mnemonicsAndIsoDatesParseToSharedTenors() {
        // valueOf ignores case and returns the same instance for the same mnemonic, hence
        // assertSame.
        assertSame(Tenor.SPOT, Tenor.valueOf("spot"));
        assertSame(Tenor.valueOf("1M"), Tenor.valueOf("1m"));
        assertTrue(Tenor.valueOf("SPOT").isSpot());
        assertFalse(Tenor.valueOf("1W").isSpot());
        Tenor date = Tenor.valueOf("2027-03-15");
        assertTrue(date.isDate());
        assertEquals("2027-03-15", FxApiUtilities.finDateToIso8601(date.getDate()));

        // Each bad input must throw IllegalArgumentException: empty text, a zero count, an unknown
        // unit, a unit without a count, an impossible calendar date and extra characters after a
        // mnemonic.
        String[] bad = {"", "0M", "1Q", "W", "2024-02-30", "SPOTS"};
        for (int i = 0; i < bad.length; i++) {
            try {
                Tenor.valueOf(bad[i]);
                fail("accepted '" + bad[i] + "'");
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
    }

    @Test
    public void valueDatesCountWeekdaysFromTheBusinessDate() {
        Date today = SystemDate.getInstance().getBusinessDate().getDate();
        // ON values today, spot two weekdays later, TN one weekday after today, and SN one weekday
        // after spot.
        assertEquals(today, date("ON"));
        Date spot = date("SPOT");
        assertEquals(2, weekdaysBetween(today, spot));
        assertEquals(1, weekdaysBetween(today, date("TN")));
        assertEquals(1, weekdaysBetween(spot, date("SN")));
        // The millisecond difference divided by one day's millis gives whole days; on GMT dates
        // this is exact, so 1W is seven calendar days after spot.
        assertEquals(7, (date("1W").getTime() - spot.getTime()) / (24 * 60 * 60 * 1000L));

        Calendar month = calendar(spot);
        month.add(Calendar.MONTH, 1);
        Date oneMonth = date("1M");
        assertTrue(isWeekday(oneMonth));
        // 1M is spot plus one calendar month rolled to a weekday: not before that date and at most
        // one weekday after it, so a Saturday target landing on Monday counts 1.
        assertTrue(!oneMonth.before(month.getTime()) && weekdaysBetween(month.getTime(), oneMonth) <= 1);
        assertEquals("2027-03-15", FxApiUtilities.finDateToIso8601(
            FxApiUtilities.getTenorDate("EURUSD", Tenor.valueOf("2027-03-15"))));
    }

    private static Date date(String tenor) {
        return FxApiUtilities.getTenorDate("EURUSD", Tenor.valueOf(tenor)).getDate();
    }

    /** Weekdays after from, up to and including to. */
    private static int weekdaysBetween(Date from, Date to) {
        Calendar day = calendar(from);
        int count = 0;
        // Only the days after from are checked; when to is on or before from the loop does not run
        // and the result is 0.
        while (day.getTime().before(to)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            if (isWeekday(day.getTime())) {
                count++;
            }
        }
        return count;
    }

    private static boolean isWeekday(Date date) {
        int day = calendar(date).get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }

    private static Calendar calendar(Date date) {
        // A GMT calendar keeps the day of week matched to the dates' GMT day.
        Calendar calendar = Calendar.getInstance(Utilities.GMT_TIMEZONE);
        calendar.setTime(date);
        return calendar;
    }
}
