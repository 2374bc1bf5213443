// Stand-in for the trading platform's tenor calculator: value dates by weekdays, no holiday calendars.
package com.db.abfx.cash.common.service.tenorcalculator;

import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.util.Utilities;
import com.db.tradingplus.server.services.systemdate.SystemDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Counts from the business date of SystemDate, skipping Saturdays and Sundays, the same for every
 * pair. ON is the business date, TN the next weekday, SPOT (or SP) two weekdays on, SN one weekday
 * after spot. nD, nW, nM and nY count days, weeks, months or years from spot and roll a weekend
 * result to the next weekday. Dates in yyyy-MM-dd or dd-MMM-yyyy resolve to themselves. Case is
 * ignored.
 */
public class DefaultTenorCalculator implements TenorCalculator
{
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "dd-MMM-yyyy"};

    public boolean canResolve(CcyPair ccyPair, String tenor)
    {
        return tenor != null && (parseDate(tenor) != null || isMnemonic(tenor.toUpperCase()));
    }

    /**
     * Throws IllegalArgumentException for text that canResolve rejects.
     */
    public FinDate resolveTenor(CcyPair ccyPair, String tenor)
    {
        if (tenor == null)
        {
            throw new IllegalArgumentException("Tenor is null");
        }
        Date date = parseDate(tenor);
        if (date != null)
        {
            return new FinDate(date);
        }
        String name = tenor.toUpperCase();
        if (!isMnemonic(name))
        {
            throw new IllegalArgumentException("Unknown tenor " + tenor + " for " + ccyPair);
        }
        Calendar calendar = Calendar.getInstance(Utilities.GMT_TIMEZONE);
        calendar.setTime(SystemDate.getInstance().getBusinessDate().getDate());
        if (name.equals("ON"))
        {
            return new FinDate(calendar.getTime());
        }
        if (name.equals("TN"))
        {
            addWeekdays(calendar, 1);
            return new FinDate(calendar.getTime());
        }
        addWeekdays(calendar, 2);
        if (name.equals("SN"))
        {
            addWeekdays(calendar, 1);
        }
        else if (!name.equals("SPOT") && !name.equals("SP"))
        {
            int count = Integer.parseInt(name.substring(0, name.length() - 1));
            char unit = name.charAt(name.length() - 1);
            if (unit == 'D')
            {
                calendar.add(Calendar.DAY_OF_MONTH, count);
            }
            else if (unit == 'W')
            {
                calendar.add(Calendar.DAY_OF_MONTH, 7 * count);
            }
            else if (unit == 'M')
            {
                calendar.add(Calendar.MONTH, count);
            }
            else
            {
                calendar.add(Calendar.YEAR, count);
            }
            while (isWeekend(calendar))
            {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return new FinDate(calendar.getTime());
    }

    private static boolean isMnemonic(String name)
    {
        if (name.equals("ON") || name.equals("TN") || name.equals("SN") || name.equals("SPOT") || name.equals("SP"))
        {
            return true;
        }
        if (name.length() < 2 || "DWMY".indexOf(name.charAt(name.length() - 1)) < 0)
        {
            return false;
        }
        for (int i = 0; i < name.length() - 1; i++)
        {
            if (!Character.isDigit(name.charAt(i)))
            {
                return false;
            }
        }
        return name.length() < 6;
    }

    private static Date parseDate(String text)
    {
        for (int i = 0; i < DATE_PATTERNS.length; i++)
        {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERNS[i], Locale.UK);
            format.setTimeZone(Utilities.GMT_TIMEZONE);
            format.setLenient(false);
            try
            {
                Date date = format.parse(text);
                // The whole text must be the date, not only its start.
                if (format.format(date).equalsIgnoreCase(text))
                {
                    return date;
                }
            }
            catch (ParseException e)
            {
                // try the next pattern
            }
        }
        return null;
    }

    private static void addWeekdays(Calendar calendar, int count)
    {
        for (int i = 0; i < count; i++)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            while (isWeekend(calendar))
            {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private static boolean isWeekend(Calendar calendar)
    {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }
}
