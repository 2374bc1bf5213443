// Stand-in for the trading platform's price leg: one value date of a price, with trader rates, sales markups and the sales rates made from them per side.
package com.db.abfx.cash.common.domain;

import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.domain.MarketSide;

/**
 * One leg of a price (spot, outright, near or far swap). Side values are kept in two slots,
 * BID and ASK. Markups are kept as sizes and move the client's rate away from him: added on
 * ASK, taken off on BID. Swap points are in rate units (0.0025, not 25).
 */
public class PriceLeg
{
    private static final int BID = 0;
    private static final int ASK = 1;

    private double amount;
    private String tenor;
    private FinDate valueDate;
    private boolean usingOppositeSpotSide;
    private boolean nearSwapLeg;
    private double midSpot;
    private final double[] traderSpot = new double[2];
    private final double[] traderSwapPoints = new double[2];
    private final double[] salesSpotMarkup = new double[2];
    private final double[] salesSwapPointsMarkup = new double[2];
    private final double[] wlcSpotMarkup = new double[2];
    private String area;
    private String portfolio;
    private String reflexDealer;

    private static int slot(MarketSide side)
    {
        return side == MarketSide.BID ? BID : ASK;
    }

    /**
     * +1 for ASK, -1 for BID: the direction a markup moves the rate on that side.
     */
    private static int sign(MarketSide side)
    {
        return side == MarketSide.BID ? -1 : 1;
    }

    public double getAmount()
    {
        return amount;
    }

    public void setAmount(double amount)
    {
        this.amount = amount;
    }

    /**
     * The tenor mnemonic ("SPOT", "1M", ...), or null when the leg was given a value date only.
     */
    public String getTenor()
    {
        return tenor;
    }

    public void setTenor(String tenor)
    {
        this.tenor = tenor;
    }

    public boolean isTenorSpecified()
    {
        return tenor != null;
    }

    public FinDate getValueDate()
    {
        return valueDate;
    }

    public void setValueDate(FinDate valueDate)
    {
        this.valueDate = valueDate;
    }

    public boolean isUsingOppositeSpotSide()
    {
        return usingOppositeSpotSide;
    }

    public void setUsingOppositeSpotSide(boolean opposite)
    {
        this.usingOppositeSpotSide = opposite;
    }

    /**
     * Set by Price.setNearSwapLeg: the client deals a swap's near leg the other way.
     */
    void setNearSwapLeg(boolean near)
    {
        this.nearSwapLeg = near;
    }

    public double getMidSpot()
    {
        return midSpot;
    }

    public void setMidSpot(double mid)
    {
        this.midSpot = mid;
    }

    public double getTraderSpot(MarketSide side)
    {
        return traderSpot[slot(side)];
    }

    public void setTraderSpot(double rate, MarketSide side)
    {
        traderSpot[slot(side)] = rate;
    }

    public double getTraderSwapPoints(MarketSide side)
    {
        return traderSwapPoints[slot(side)];
    }

    public void setTraderSwapPoints(double points, MarketSide side)
    {
        traderSwapPoints[slot(side)] = points;
    }

    public double getSalesSpotMarkup(MarketSide side)
    {
        return salesSpotMarkup[slot(side)];
    }

    public void setSalesSpotMarkup(double markup, MarketSide side)
    {
        salesSpotMarkup[slot(side)] = markup;
    }

    public double getSalesSwapPointsMarkup(MarketSide side)
    {
        return salesSwapPointsMarkup[slot(side)];
    }

    public void setSalesSwapPointsMarkup(double markup, MarketSide side)
    {
        salesSwapPointsMarkup[slot(side)] = markup;
    }

    public double getWlcSpotMarkup(MarketSide side)
    {
        return wlcSpotMarkup[slot(side)];
    }

    public void setWlcSpotMarkup(double markup, MarketSide side)
    {
        wlcSpotMarkup[slot(side)] = markup;
    }

    /**
     * Trader spot moved by the sales and white label markups: up on ASK, down on BID.
     */
    public double getSalesSpot(MarketSide side)
    {
        int i = slot(side);
        return traderSpot[i] + sign(side) * (salesSpotMarkup[i] + wlcSpotMarkup[i]);
    }

    /**
     * Trader swap points moved by the sales swap points markup: up on ASK, down on BID.
     */
    public double getSalesSwapPoints(MarketSide side)
    {
        int i = slot(side);
        return traderSwapPoints[i] + sign(side) * salesSwapPointsMarkup[i];
    }

    /**
     * Sales spot (from the opposite side when the leg uses it) plus the side's sales swap points;
     * a swap's near leg, dealt the other way, takes the opposite side's points.
     */
    public double getSalesOutright(MarketSide side)
    {
        MarketSide spotSide = usingOppositeSpotSide ? side.invert() : side;
        return getSalesSpot(spotSide) + getSalesSwapPoints(nearSwapLeg ? side.invert() : side);
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public String getPortfolio()
    {
        return portfolio;
    }

    public void setPortfolio(String portfolio)
    {
        this.portfolio = portfolio;
    }

    public String getReflexDealer()
    {
        return reflexDealer;
    }

    public void setReflexDealer(String dealer)
    {
        this.reflexDealer = dealer;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer("PriceLeg[");
        buffer.append(tenor).append(", ").append(valueDate).append(", amount=").append(amount);
        buffer.append(", mid=").append(midSpot);
        buffer.append(", spot=").append(getSalesSpot(MarketSide.BID)).append('/').append(getSalesSpot(MarketSide.ASK));
        buffer.append(", points=").append(getSalesSwapPoints(MarketSide.BID)).append('/').append(getSalesSwapPoints(MarketSide.ASK));
        return buffer.append(']').toString();
    }
}
