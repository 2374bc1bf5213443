// Stand-in for the trading platform's forward components store: the latest forward quote set per pair.
package com.db.abfx.cash.common.service.fwdcomponentsrepository;

import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.fxplus.pricing.quote.QuoteType;
import com.db.tradingplus.common.domain.CcyPair;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Starts with the quote sets of its configuration, so forward prices exist before any forward
 * feed has sent one:
 * <pre>
 * &lt;currencypair name="EURUSD"&gt;&lt;tenor name="1M" bid="19.5" ask="21.0"/&gt;...&lt;/currencypair&gt;
 * </pre>
 * Points are in pips (display points). A put replaces the pair's quote set.
 */
public class DefaultFwdComponentsRepository implements FwdComponentsRepository, Configurable
{
    private final Map quoteSetByPair = new HashMap();

    public void configure(Configuration config) throws ConfigurationException
    {
        Configuration[] pairs = config.getChildren("currencypair");
        for (int i = 0; i < pairs.length; i++)
        {
            String code = pairs[i].getAttribute("name");
            QuoteSet quoteSet = new QuoteSet("FWD-" + code + "-0", code, QuoteType.FORWARD);
            Configuration[] tenors = pairs[i].getChildren("tenor");
            for (int j = 0; j < tenors.length; j++)
            {
                quoteSet.setPoints(tenors[j].getAttribute("name"),
                        Double.parseDouble(tenors[j].getAttribute("bid")),
                        Double.parseDouble(tenors[j].getAttribute("ask")));
            }
            quoteSet.setTimeReceived(System.currentTimeMillis());
            putQuoteSet(CcyPair.createCcyPair(code), quoteSet);
        }
    }

    public synchronized void putQuoteSet(CcyPair ccyPair, QuoteSet quoteSet)
    {
        quoteSetByPair.put(ccyPair, quoteSet);
    }

    public synchronized boolean hasQuoteSet(CcyPair ccyPair)
    {
        return quoteSetByPair.containsKey(ccyPair);
    }

    public synchronized QuoteSet getQuoteSet(CcyPair ccyPair)
    {
        return (QuoteSet) quoteSetByPair.get(ccyPair);
    }
}
