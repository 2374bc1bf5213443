// Stand-in for the trading platform's price rounder: rounds a rate down or up to a multiple of the rounding.
package com.db.abfx.cash.common.service.rounder;

import java.math.BigDecimal;

/**
 * Works on the decimal text of both values, so 1.23456 down to 0.0001 gives 1.2345. A rounding
 * that is not positive leaves the value as it is.
 */
public class DefaultPriceRounder implements PriceRounder
{
    public double roundDown(double value, double rounding)
    {
        return round(value, rounding, BigDecimal.ROUND_FLOOR);
    }

    public double roundUp(double value, double rounding)
    {
        return round(value, rounding, BigDecimal.ROUND_CEILING);
    }

    private static double round(double value, double rounding, int mode)
    {
        if (rounding <= 0)
        {
            return value;
        }
        BigDecimal step = BigDecimal.valueOf(rounding);
        return BigDecimal.valueOf(value).divide(step, 0, mode).multiply(step).doubleValue();
    }
}
