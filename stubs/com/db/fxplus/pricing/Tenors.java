// Stand-in for the pricing library's tenor helper: a rough value date for a tenor, without holidays.
package com.db.fxplus.pricing;

import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.util.Utilities;
import com.db.tradingplus.server.services.systemdate.SystemDate;

import java.util.Calendar;

public class Tenors {
    /**
     * Counts weekdays only, from SystemDate's business date: ON (today), TN (next weekday), SP or
     * SPOT (two weekdays on), SN (spot + 1 weekday), and nD, nW, nM, nY after spot, moved to the
     * next weekday when they land on a weekend. The pair's calendar is not used.
     *
     * @throws IllegalArgumentException for any other text
     */
    public static FinDate approximateTenor(CcyPair ccyPair, String tenor) {
        Calendar calendar = Calendar.getInstance(Utilities.GMT_TIMEZONE);
        calendar.setTime(SystemDate.getInstance().getBusinessDate().getDate());
        String t = tenor.trim().toUpperCase();
        if (t.equals("ON")) {
            return new FinDate(calendar.getTime());
        }
        if (t.equals("TN")) {
            addWeekdays(calendar, 1);
            return new FinDate(calendar.getTime());
        }
        addWeekdays(calendar, 2);
        if (t.equals("SP") || t.equals("SPOT")) {
            return new FinDate(calendar.getTime());
        }
        if (t.equals("SN")) {
            addWeekdays(calendar, 1);
            return new FinDate(calendar.getTime());
        }
        if (t.length() < 2) {
            throw new IllegalArgumentException("Unknown tenor: " + tenor);
        }
        int count = Integer.parseInt(t.substring(0, t.length() - 1));
        char unit = t.charAt(t.length() - 1);
        if (unit == 'D') {
            calendar.add(Calendar.DAY_OF_MONTH, count);
        } else if (unit == 'W') {
            calendar.add(Calendar.DAY_OF_MONTH, 7 * count);
        } else if (unit == 'M') {
            calendar.add(Calendar.MONTH, count);
        } else if (unit == 'Y') {
            calendar.add(Calendar.YEAR, count);
        } else {
            throw new IllegalArgumentException("Unknown tenor: " + tenor);
        }
        while (isWeekend(calendar)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new FinDate(calendar.getTime());
    }

    private static void addWeekdays(Calendar calendar, int days) {
        for (int i = 0; i < days; i++) {
            do {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } while (isWeekend(calendar));
        }
    }

    private static boolean isWeekend(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }
}
