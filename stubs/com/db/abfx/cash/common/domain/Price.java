// Stand-in for the trading platform's price: a priced product on one pair for one client, with its legs, validity, tradability per side, client overrides, decimals and liquidity.
package com.db.abfx.cash.common.domain;

import com.db.abfx.cash.common.domain.liquidity.FwdLiquidity;
import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;

/**
 * A price of one product. It always has a spot leg; an outright adds the outright leg and a swap
 * the near and far swap legs. Side values are kept in two slots, BID and ASK. A new price is
 * valid and tradable on both sides until a pricer or validation says otherwise.
 */
public class Price
{
    private static final int BID = 0;
    private static final int ASK = 1;

    private Product product;
    private CcyPair ccyPair;
    private Ccy amountCcy;
    private ClientPK clientPK;

    private boolean valid = true;
    private String invalidityReason;
    private final boolean[] tradable = { true, true };

    private PriceLeg spotLeg;
    private PriceLeg outrightLeg;
    private PriceLeg nearSwapLeg;
    private PriceLeg farSwapLeg;

    private final boolean[] rateOverridden = new boolean[2];
    private final double[] overriddenClientRate = new double[2];

    private int spotDecimals;
    private int spotTicksize;
    private double spotRounding;
    private int outrightPriceDecimals;
    private int fwdPointsDecimals;
    private int fwdTickSize;
    private int salesExtraDecimals;
    private int traderSpotDecimals;
    private int wlcExtraDecimals;
    private boolean wlcSpreadApplied;

    private SpotLiquidity spotLiquidity;
    private FwdLiquidity fwdLiquidity;
    private QuoteSet quoteSet;
    private RateComponents rateComponents;
    private String spotRateId;
    private String shadeId;
    private long clientTradeRequestedTimestamp;

    private static int slot(MarketSide side)
    {
        return side == MarketSide.BID ? BID : ASK;
    }

    /**
     * Amount decimals of a currency: 0 for JPY, 2 for any other.
     */
    public static int amountDecimals(Ccy ccy)
    {
        return "JPY".equals(ccy.getCode()) ? 0 : 2;
    }

    public Product getProduct()
    {
        return product;
    }

    public void setProduct(Product product)
    {
        this.product = product;
    }

    public CcyPair getCcyPair()
    {
        return ccyPair;
    }

    public void setCcyPair(CcyPair ccyPair)
    {
        this.ccyPair = ccyPair;
    }

    public Ccy getAmountCcy()
    {
        return amountCcy;
    }

    public void setAmountCcy(Ccy ccy)
    {
        this.amountCcy = ccy;
    }

    public ClientPK getClientPK()
    {
        return clientPK;
    }

    public void setClientPK(ClientPK clientPK)
    {
        this.clientPK = clientPK;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    /**
     * Marks the price invalid and keeps the reason.
     */
    public void setInvalid(String reason)
    {
        this.valid = false;
        this.invalidityReason = reason;
    }

    public String getInvalidityReason()
    {
        return invalidityReason;
    }

    public void setInvalidityReason(String reason)
    {
        this.invalidityReason = reason;
    }

    public boolean isTradable(MarketSide side)
    {
        return tradable[slot(side)];
    }

    public void setTradable(boolean tradable, MarketSide side)
    {
        this.tradable[slot(side)] = tradable;
    }

    public boolean isSpot()
    {
        return product == Product.SPOT;
    }

    /**
     * A swap whose near and far amounts are equal.
     */
    public boolean isRoundSwap()
    {
        return product == Product.SWAP && nearSwapLeg.getAmount() == farSwapLeg.getAmount();
    }

    /**
     * A swap of unequal amounts whose flows in the other currency cancel at the legs' mid
     * outright rates, e.g. buy 1,000,000 EUR at 1.1000 and sell 998,004 EUR at 1.1022, both
     * 1,100,000 USD.
     */
    public boolean isZeroNpvSwap()
    {
        if (product != Product.SWAP || isRoundSwap())
        {
            return false;
        }
        double nearRate = midOutright(nearSwapLeg);
        double farRate = midOutright(farSwapLeg);
        if (nearRate <= 0 || farRate <= 0)
        {
            return false;
        }
        double nearOther;
        double farOther;
        Ccy otherCcy;
        if (isAmountInBaseCcy())
        {
            nearOther = nearSwapLeg.getAmount() * nearRate;
            farOther = farSwapLeg.getAmount() * farRate;
            otherCcy = ccyPair.getQuotedCcy();
        }
        else
        {
            nearOther = nearSwapLeg.getAmount() / nearRate;
            farOther = farSwapLeg.getAmount() / farRate;
            otherCcy = ccyPair.getBaseCcy();
        }
        return Math.abs(nearOther - farOther) < Math.pow(10, -amountDecimals(otherCcy));
    }

    private static double midOutright(PriceLeg leg)
    {
        return leg.getMidSpot()
                + (leg.getTraderSwapPoints(MarketSide.BID) + leg.getTraderSwapPoints(MarketSide.ASK)) / 2;
    }

    public boolean isYenTrade()
    {
        return "JPY".equals(ccyPair.getBaseCcy().getCode()) || "JPY".equals(ccyPair.getQuotedCcy().getCode());
    }

    public boolean isAmountInBaseCcy()
    {
        return ccyPair.getBaseCcy().equals(amountCcy);
    }

    public PriceLeg getSpotLeg()
    {
        return spotLeg;
    }

    public void setSpotLeg(PriceLeg leg)
    {
        this.spotLeg = leg;
    }

    public PriceLeg getOutrightLeg()
    {
        return outrightLeg;
    }

    public void setOutrightLeg(PriceLeg leg)
    {
        this.outrightLeg = leg;
    }

    public PriceLeg getNearSwapLeg()
    {
        return nearSwapLeg;
    }

    public void setNearSwapLeg(PriceLeg leg)
    {
        leg.setNearSwapLeg(true);
        this.nearSwapLeg = leg;
    }

    public PriceLeg getFarSwapLeg()
    {
        return farSwapLeg;
    }

    public void setFarSwapLeg(PriceLeg leg)
    {
        this.farSwapLeg = leg;
    }

    /**
     * True once the client has set his own all-in rate for that side.
     */
    public boolean isRateOverridden(MarketSide side)
    {
        return rateOverridden[slot(side)];
    }

    public double getOverriddenClientRate(MarketSide side)
    {
        return overriddenClientRate[slot(side)];
    }

    public void setOverriddenClientRate(double rate, MarketSide side)
    {
        overriddenClientRate[slot(side)] = rate;
        rateOverridden[slot(side)] = true;
    }

    /**
     * The forward part of an overridden rate: the outright leg's sales swap points (0 for spot).
     */
    public double getOverriddenSwapPoints(MarketSide side)
    {
        return product == Product.OUTRIGHT ? outrightLeg.getSalesSwapPoints(side) : 0;
    }

    /**
     * The spot part of an overridden rate: the client's rate less the overridden swap points.
     */
    public double getOverriddenSpotRate(MarketSide side)
    {
        return getOverriddenClientRate(side) - getOverriddenSwapPoints(side);
    }

    /**
     * Swap points of a swap for the far side: far sales points less near sales points of the
     * opposite side, in rate units.
     */
    public double getSwapPoints(MarketSide side)
    {
        return farSwapLeg.getSalesSwapPoints(side) - nearSwapLeg.getSalesSwapPoints(side.invert());
    }

    /**
     * Rate units of one forward point: 10^-fwdTickSize, e.g. 0.0001 for tick size 4.
     */
    public double getFwdPipFactor()
    {
        return Math.pow(10, -fwdTickSize);
    }

    /**
     * The spot rounding set, else one unit of the last spot decimal.
     */
    public double getSpotRounding()
    {
        return spotRounding > 0 ? spotRounding : Math.pow(10, -spotDecimals);
    }

    public void setSpotRounding(double rounding)
    {
        this.spotRounding = rounding;
    }

    /**
     * One unit of the last outright decimal.
     */
    public double getOutrightRounding()
    {
        return Math.pow(10, -outrightPriceDecimals);
    }

    public int getSpotDecimals()
    {
        return spotDecimals;
    }

    public void setSpotDecimals(int decimals)
    {
        this.spotDecimals = decimals;
    }

    public int getSpotTicksize()
    {
        return spotTicksize;
    }

    public void setSpotTicksize(int tickSize)
    {
        this.spotTicksize = tickSize;
    }

    public int getOutrightPriceDecimals()
    {
        return outrightPriceDecimals;
    }

    public void setOutrightPriceDecimals(int decimals)
    {
        this.outrightPriceDecimals = decimals;
    }

    public int getFwdPointsDecimals()
    {
        return fwdPointsDecimals;
    }

    public void setFwdPointsDecimals(int decimals)
    {
        this.fwdPointsDecimals = decimals;
    }

    public int getFwdTickSize()
    {
        return fwdTickSize;
    }

    public void setFwdTickSize(int tickSize)
    {
        this.fwdTickSize = tickSize;
    }

    public int getAmountDecimals(Ccy ccy)
    {
        return amountDecimals(ccy);
    }

    public int getSalesExtraDecimals()
    {
        return salesExtraDecimals;
    }

    public void setSalesExtraDecimals(int decimals)
    {
        this.salesExtraDecimals = decimals;
    }

    public int getTraderSpotDecimals()
    {
        return traderSpotDecimals;
    }

    public void setTraderSpotDecimals(int decimals)
    {
        this.traderSpotDecimals = decimals;
    }

    public int getWlcExtraDecimals()
    {
        return wlcExtraDecimals;
    }

    public void setWlcExtraDecimals(int decimals)
    {
        this.wlcExtraDecimals = decimals;
    }

    public boolean isWlcSpreadApplied()
    {
        return wlcSpreadApplied;
    }

    public void setWlcSpreadApplied(boolean applied)
    {
        this.wlcSpreadApplied = applied;
    }

    public SpotLiquidity getSpotLiquidity()
    {
        return spotLiquidity;
    }

    public void setSpotLiquidity(SpotLiquidity liquidity)
    {
        this.spotLiquidity = liquidity;
    }

    public FwdLiquidity getFwdLiquidity()
    {
        return fwdLiquidity;
    }

    public void setFwdLiquidity(FwdLiquidity liquidity)
    {
        this.fwdLiquidity = liquidity;
    }

    public QuoteSet getQuoteSet()
    {
        return quoteSet;
    }

    public void setQuoteSet(QuoteSet quoteSet)
    {
        this.quoteSet = quoteSet;
    }

    public RateComponents getRateComponents()
    {
        return rateComponents;
    }

    public void setRateComponents(RateComponents rateComponents)
    {
        this.rateComponents = rateComponents;
    }

    public String getSpotRateId()
    {
        return spotRateId;
    }

    public void setSpotRateId(String id)
    {
        this.spotRateId = id;
    }

    public String getShadeId()
    {
        return shadeId;
    }

    public void setShadeId(String id)
    {
        this.shadeId = id;
    }

    public void setClientTradeRequestedTimestamp(long millis)
    {
        this.clientTradeRequestedTimestamp = millis;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer("Price[");
        buffer.append(product).append(' ').append(ccyPair).append(' ').append(amountCcy);
        buffer.append(valid ? ", valid" : ", invalid: " + invalidityReason);
        buffer.append(", tradable=").append(tradable[BID]).append('/').append(tradable[ASK]);
        buffer.append(", spotLeg=").append(spotLeg);
        if (outrightLeg != null)
        {
            buffer.append(", outrightLeg=").append(outrightLeg);
        }
        if (nearSwapLeg != null)
        {
            buffer.append(", nearSwapLeg=").append(nearSwapLeg).append(", farSwapLeg=").append(farSwapLeg);
        }
        return buffer.append(']').toString();
    }
}
