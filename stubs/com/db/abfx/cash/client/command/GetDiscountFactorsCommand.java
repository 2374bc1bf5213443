// Stand-in for the trading platform's server command that fetches the discount factors of one currency: a forward quote set of a pair with that currency, and its amount decimals.
package com.db.abfx.cash.client.command;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.service.fwdcomponentsrepository.FwdComponentsRepository;
import com.db.abfx.cash.common.service.quote.RateComponentsRepository;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.fxplus.pricing.quote.QuoteType;
import com.db.tradingplus.common.command.ServerCommand;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.system.Registry;

/**
 * Asks for the discount factors of one currency. Executed on the server side, it takes the
 * forward quote set held for the first known pair with that currency (an empty one if there is
 * none) and returns itself.
 */
public class GetDiscountFactorsCommand implements ServerCommand
{
    private final String ccy;
    private QuoteSet quoteSet;
    private int amountDecimals;

    public GetDiscountFactorsCommand(String ccy)
    {
        this.ccy = ccy;
    }

    public QuoteSet getQuoteSet()
    {
        return quoteSet;
    }

    public int getAmountDecimals()
    {
        return amountDecimals;
    }

    public Object execute()
    {
        Registry registry = Registry.getInstance();
        RateComponentsRepository rateRepository =
                (RateComponentsRepository) registry.lookup("RateComponentsRepository");
        FwdComponentsRepository fwdRepository =
                (FwdComponentsRepository) registry.lookup("FwdComponentsRepository");

        quoteSet = null;
        CcyPair[] pairs = rateRepository.getCcyPairs();
        for (int i = 0; i < pairs.length && quoteSet == null; i++)
        {
            boolean hasCcy = ccy.equals(pairs[i].getBaseCcy().getCode()) || ccy.equals(pairs[i].getQuotedCcy().getCode());
            if (hasCcy && fwdRepository.hasQuoteSet(pairs[i]))
            {
                quoteSet = fwdRepository.getQuoteSet(pairs[i]);
            }
        }
        if (quoteSet == null)
        {
            quoteSet = new QuoteSet("DF-" + ccy, ccy, QuoteType.FORWARD);
        }
        amountDecimals = Price.amountDecimals(Ccy.createCcy(ccy));
        return this;
    }

    public String toString()
    {
        return "GetDiscountFactorsCommand[" + ccy + "]";
    }
}
