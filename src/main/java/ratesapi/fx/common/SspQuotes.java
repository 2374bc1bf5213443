package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.Price;
import com.db.tradingplus.common.util.Utilities;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;

/**
 * The quotes of an SSP subscription: the net spot price plus one price per forward leg. Each price
 * is served as the quotes of its own custom subscription; a request goes to the forward leg whose
 * tenor it names and otherwise to the net spot. Id, decimals and subscription id are the net
 * spot's.
 */
public class SspQuotes implements Quotes
{
    private final PriceQuotes netSpotQuotes;
    private final RateSubscription[] fwdSubscriptions;
    private final PriceQuotes[] fwdQuotes;

    public SspQuotes(RateSubscription netSpotSubscription, Price netSpotPrice,
                     RateSubscription[] fwdSubscriptions, Price[] fwdPrices)
    {
        this.netSpotQuotes = new PriceQuotes(netSpotSubscription, netSpotPrice);
        this.fwdSubscriptions = fwdSubscriptions;
        this.fwdQuotes = new PriceQuotes[fwdPrices.length];
        for (int i = 0; i < fwdPrices.length; i++)
        {
            this.fwdQuotes[i] = new PriceQuotes(fwdSubscriptions[i], fwdPrices[i]);
        }
    }

    /**
     * The quotes of the first forward leg with this tenor (and, when one has it, this amount), or
     * the net spot's. An unknown tenor text also goes to the net spot, which rejects it.
     */
    private PriceQuotes quotesFor(String tenor, double amount)
    {
        Tenor tenorObj;
        try
        {
            tenorObj = Tenor.valueOf(tenor);
        }
        catch (IllegalArgumentException e)
        {
            return netSpotQuotes;
        }
        PriceQuotes byTenor = null;
        for (int i = 0; i < fwdSubscriptions.length; i++)
        {
            if (fwdSubscriptions[i].getTenor().equals(tenorObj))
            {
                if (Double.isNaN(amount) || Utilities.equals(fwdSubscriptions[i].getAmount(), amount))
                {
                    return fwdQuotes[i];
                }
                if (byTenor == null)
                {
                    byTenor = fwdQuotes[i];
                }
            }
        }
        return byTenor != null ? byTenor : netSpotQuotes;
    }

    public String getId()
    {
        return netSpotQuotes.getId();
    }

    public String getCurrencyPair()
    {
        return netSpotQuotes.getCurrencyPair();
    }

    public double getMaxTradable(String buySell, String tenor, String ccyName)
    {
        return quotesFor(tenor, Double.NaN).getMaxTradable(buySell, tenor, ccyName);
    }

    public Quote getQuote(String buySell, String tenor, String ccyName, double quantity)
        throws FxApiException
    {
        return quotesFor(tenor, quantity).getQuote(buySell, tenor, ccyName, quantity);
    }

    public Quote getClientQuote(String buySell, String tenor, String ccyName, double quantity,
                                double clientRate)
        throws FxApiException
    {
        return quotesFor(tenor, quantity).getClientQuote(buySell, tenor, ccyName, quantity, clientRate);
    }

    /**
     * SSP has no swap legs: the net spot refuses the request.
     */
    public Quote getSwapQuote(String buySell, String nearTenor, String farTenor, String ccyName,
                              double nearQuantity, double farQuantity)
        throws FxApiException
    {
        return netSpotQuotes.getSwapQuote(buySell, nearTenor, farTenor, ccyName, nearQuantity, farQuantity);
    }

    public int getSpotPriceDecimals()
    {
        return netSpotQuotes.getSpotPriceDecimals();
    }

    public int getSpotTickSize()
    {
        return netSpotQuotes.getSpotTickSize();
    }

    public int getForwardPointsDecimals()
    {
        return netSpotQuotes.getForwardPointsDecimals();
    }

    public int getForwardPointsTickSize()
    {
        return netSpotQuotes.getForwardPointsTickSize();
    }

    public int getOutrightPriceDecimals()
    {
        return netSpotQuotes.getOutrightPriceDecimals();
    }

    public int getCurrencyDecimals(String ccyName)
    {
        return netSpotQuotes.getCurrencyDecimals(ccyName);
    }

    public String getSubscriptionId()
    {
        return netSpotQuotes.getSubscriptionId();
    }

    public String toString()
    {
        return "SspQuotes[netSpot=" + netSpotQuotes + ", fwdLegs=" + fwdQuotes.length + "]";
    }
}
