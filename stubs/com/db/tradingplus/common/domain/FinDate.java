// Stand-in for the trading platform's financial date: a calendar day, held as midnight GMT.
package com.db.tradingplus.common.domain;

import com.db.tradingplus.common.util.Utilities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A day without a time. Parsing, formatting and getDate all work in GMT, as the ISO formats of
 * the API do.
 */
public class FinDate implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final long time;

    /**
     * The GMT calendar day of date; its time of day is dropped.
     */
    public FinDate(Date date)
    {
        Calendar calendar = Calendar.getInstance(Utilities.GMT_TIMEZONE);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.time = calendar.getTime().getTime();
    }

    public static FinDate parse(String text, String pattern) throws ParseException
    {
        return new FinDate(createFormat(pattern).parse(text));
    }

    public String format(String pattern)
    {
        return createFormat(pattern).format(getDate());
    }

    private static SimpleDateFormat createFormat(String pattern)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(Utilities.GMT_TIMEZONE);
        return format;
    }

    /**
     * Midnight GMT of this day, as a new Date.
     */
    public Date getDate()
    {
        return new Date(time);
    }

    public boolean before(FinDate other)
    {
        return time < other.time;
    }

    public boolean equals(Object other)
    {
        return other instanceof FinDate && time == ((FinDate) other).time;
    }

    public int hashCode()
    {
        return (int) (time ^ (time >>> 32));
    }

    public String toString()
    {
        return format("yyyy-MM-dd");
    }
}
