// Stand-in for the trading platform's price rounder: rounds rates to a rounding step.
package com.db.abfx.cash.common.service.rounder;

public interface PriceRounder
{
    double roundDown(double value, double rounding);

    double roundUp(double value, double rounding);
}
