// Stand-in for the trading platform's utilities: double comparison with an epsilon, decimal rounding, dates.
package com.db.tradingplus.common.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utilities
{
    public static final TimeZone GMT_TIMEZONE = TimeZone.getTimeZone("GMT");

    /**
     * Doubles closer than this are equal. Rates and amounts carry far fewer decimals.
     */
    private static final double EPSILON = 0.0000001;

    private Utilities()
    {
    }

    /**
     * 0 when a and b are equal within the epsilon, otherwise -1 or 1.
     */
    public static int compare(double a, double b)
    {
        if (equals(a, b))
        {
            return 0;
        }
        return a < b ? -1 : 1;
    }

    public static boolean equals(double a, double b)
    {
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * The day of date as yyyy-MM-dd in GMT.
     */
    public static String formatDate(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(GMT_TIMEZONE);
        return format.format(date);
    }

    /**
     * The value of one tick when the tick size is a number of decimals: 4 gives 0.0001.
     */
    public static double getDecimalValue(int tickSize)
    {
        return BigDecimal.ONE.movePointLeft(tickSize).doubleValue();
    }

    /**
     * Rounds towards negative infinity to the given decimals.
     */
    public static double roundDown(double value, int decimals)
    {
        return round(value, decimals, BigDecimal.ROUND_FLOOR);
    }

    /**
     * Rounds towards positive infinity to the given decimals.
     */
    public static double roundUp(double value, int decimals)
    {
        return round(value, decimals, BigDecimal.ROUND_CEILING);
    }

    public static double roundHalfUp(double value, int decimals)
    {
        return round(value, decimals, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Goes through the shortest decimal form of value, so 1.005 rounds half up to 1.01.
     */
    private static double round(double value, int decimals, int mode)
    {
        return new BigDecimal(Double.toString(value)).setScale(decimals, mode).doubleValue();
    }
}
