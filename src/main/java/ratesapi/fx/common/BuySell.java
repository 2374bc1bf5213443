/*
 * Defines three fixed trade directions (buy, sell, buy-and-sell) and converts between a direction
 * and a market side, relative to one currency of a pair. Each constant passes the shared values
 * list to the parent constructor, and valueOf(String) looks names up in that list. Buying the base
 * currency maps to ASK and selling it to BID; for the quoted currency the mapping is reversed. A
 * currency outside the pair raises IllegalArgumentException.
 */
package ratesapi.fx.common;

import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;

import java.util.Vector;

/**
 *	Type-safe enumeration.
 */
public class BuySell extends com.db.tradingplus.common.util.enum_.Enum
{

	private static final long serialVersionUID = -1815939279288530540L;
	/**
	 * Must be declared above the constants: static initialisers run in textual order, so the
	 * constants below would otherwise receive a null list.
	 */
	private static Vector values = new Vector();

	public static BuySell valueOf(String name)
	{
		return (BuySell)get(values,name);
	}

	public static final BuySell BUY = new BuySell("B", 0);
	public static final BuySell SELL = new BuySell("S", 1);
	public static final BuySell BUY_AND_SELL = new BuySell("BS", 2);

    public BuySell invert()
    {
        if (this == BUY)
        {
            return SELL;
        }
        if (this == SELL)
        {
            return BUY;
        }
        // BUY_AND_SELL has no opposite, so it inverts to itself.
        return this;
    }

	private BuySell(String name, int index)
	{
		super(BuySell.values,name,index);
	}

	public static BuySell valueOf(MarketSide marketSide, Ccy ccy, CcyPair ccyPair)
	{
		if (ccyPair.getBaseCcy().equals(ccy))
		{
			if (marketSide == MarketSide.ASK)
			{
				return BuySell.BUY;
			}
			else if (marketSide == MarketSide.BID)
			{
				return BuySell.SELL;
			}
		}
		else if (ccyPair.getQuotedCcy().equals(ccy))
		{
			if (marketSide == MarketSide.BID)
			{
				return BuySell.BUY;
			}
			else if (marketSide == MarketSide.ASK)
			{
				return BuySell.SELL;
			}
		}
		throw new IllegalArgumentException(new StringBuffer().append("Currency ").append(ccy).append(" must be base or quoted currency of ").append(ccyPair).toString());
	}

	public char getCharBuySell(Ccy ccy, CcyPair ccyPair)
	{
		if (this == BUY_AND_SELL)
		{
			return 'T';
		}
		// The letter always describes the base currency, e.g. BUY of the quoted currency gives BID
		// and so 'S'.
		return getMarketSide(ccy, ccyPair) == MarketSide.BID ? 'S' : 'B';
	}

	public MarketSide getMarketSide(Ccy ccy, CcyPair ccyPair)
	{
		if (ccyPair.getBaseCcy().equals(ccy))
		{
			if (this == BUY)
			{
				return MarketSide.ASK;
			}
			else if (this == SELL)
			{
				return MarketSide.BID;
			}
			// BUY_AND_SELL has no single market side.
			throw new IllegalArgumentException(new StringBuffer().append("Cannot convert: ").append(this).toString());
		}
		else if (ccyPair.getQuotedCcy().equals(ccy))
		{
			if (this == BuySell.BUY)
			{
				return MarketSide.BID;
			}
			else if (this == BuySell.SELL)
			{
				return MarketSide.ASK;
			}
			throw new IllegalArgumentException(new StringBuffer().append("Cannot convert: ").append(this).toString());
		}
		throw new IllegalArgumentException(new StringBuffer().append("Currency ").append(ccy).append(" must be base or quoted currency of ").append(ccyPair).toString());
	} 
}
