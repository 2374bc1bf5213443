package ratesapi.fx.common.services.discountfactorrepository;

import com.db.fxplus.pricing.quote.QuoteSet;

/**
 * The discount factors of one currency as fetched from the server: its quote set and the
 * currency's amount decimals.
 */
public class DiscountFactors
{
    private final QuoteSet quoteSet;
    private final int amountDecimals;

    public DiscountFactors(QuoteSet quoteSet, int amountDecimals)
    {
        this.quoteSet = quoteSet;
        this.amountDecimals = amountDecimals;
    }

    public String toString()
    {
        return "DiscountFactors[" + quoteSet + ", amountDecimals=" + amountDecimals + "]";
    }
}
