// Stand-in for the trading platform's forward locked liquidity: amounts that subscriptions of a batch hold.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.abfx.cash.common.service.quote.RateComponentsRepository;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.system.Registry;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of held amounts, each in its trading currency with the client's side ("B", "S" or "BS").
 */
public class FwdLockedLiquidity
{
    private final List entries = new ArrayList();

    public FwdLockedLiquidity()
    {
    }

    /**
     * A copy of what other holds now; later adds to other do not show here.
     */
    FwdLockedLiquidity(FwdLockedLiquidity other)
    {
        entries.addAll(other.entries);
    }

    public synchronized void add(String clientId, double amount, String ccy, String ccyPair, String buySell, String tenor)
    {
        entries.add(new String[] {clientId, String.valueOf(amount), ccy, ccyPair, buySell, tenor});
    }

    /**
     * What is held on the market side, in each pair's base currency (quoted currency amounts are
     * divided by the pair's current mid). A client buy of the base currency takes the ASK side, a
     * sell the BID side; "BS" holds both.
     */
    synchronized double getLockedAmount(MarketSide side)
    {
        double total = 0.0;
        for (int i = 0; i < entries.size(); i++)
        {
            String[] entry = (String[]) entries.get(i);
            CcyPair pair = CcyPair.createCcyPair(entry[3]);
            boolean base = pair.getBaseCcy().getCode().equals(entry[2]);
            MarketSide buySide = base ? MarketSide.ASK : MarketSide.BID;
            if (entry[4].equals("BS") || (entry[4].equals("B") ? buySide : buySide.invert()) == side)
            {
                double amount = Double.parseDouble(entry[1]);
                total += base ? amount : amount / mid(pair);
            }
        }
        return total;
    }

    static double mid(CcyPair pair)
    {
        RateComponentsRepository repository =
                (RateComponentsRepository) Registry.getInstance().lookup("RateComponentsRepository");
        BaseSpotRate rate = repository.getCurrentRateComponents(pair).getBaseSpotRate(pair);
        if (rate == null || rate.getMid() <= 0)
        {
            throw new IllegalStateException("No spot rate for " + pair);
        }
        return rate.getMid();
    }
}
