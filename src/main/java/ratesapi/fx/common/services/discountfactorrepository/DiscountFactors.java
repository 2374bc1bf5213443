package ratesapi.fx.common.services.discountfactorrepository;

import com.db.fxplus.pricing.quote.QuoteSet;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The discount factors of one currency by tenor, taken from a quote set whose points are the
 * factors: the factor of a tenor is the mid of its bid and ask. Discounted amounts are rounded to
 * the currency's amount decimals.
 */
public class DiscountFactors
{
    /** Tenor to Double factor. */
    private final Map factorsByTenor = new HashMap();
    private final int amountDecimals;

    public DiscountFactors(QuoteSet quoteSet, int amountDecimals)
    {
        this.amountDecimals = amountDecimals;
        String[] tenors = quoteSet.getTenors();
        for (int i = 0; i < tenors.length; i++)
        {
            double mid = (quoteSet.getBidPoints(tenors[i]) + quoteSet.getAskPoints(tenors[i])) / 2;
            factorsByTenor.put(tenors[i], new Double(mid));
        }
    }

    /**
     * @throws IllegalArgumentException when the quote set had no such tenor
     */
    public double getDiscountFactor(String tenor)
    {
        Double factor = (Double)factorsByTenor.get(tenor);
        if (factor == null)
        {
            throw new IllegalArgumentException("No discount factor for tenor " + tenor);
        }
        return factor.doubleValue();
    }

    /**
     * The present value of an amount paid at the tenor, rounded half up to the amount decimals.
     * For example 1,000,000.00 at a factor of 0.99512 gives 995,120.00.
     */
    public double discount(double amount, String tenor)
    {
        return BigDecimal.valueOf(amount * getDiscountFactor(tenor))
            .setScale(amountDecimals, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
