package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.Product;

/**
 * What a client asked to be quoted: a standard (RFDS) stream of a product, or a custom stream for
 * one side, tenor(s), currency and amount(s). The request also carries the id given to its
 * subscription.
 */
public class SubscriptionRequest
{
    private final String subscriptionId;
    private final Product product;
    private final String currencyPair;
    private final String clientId;
    private final boolean rfds;
    private final BuySell buySell;
    private final Tenor nearTenor;
    private final Tenor farTenor;
    private final String currency;
    private final double nearAmount;
    private final double farAmount;

    private SubscriptionRequest(String subscriptionId, Product product, String currencyPair, String clientId,
        boolean rfds, BuySell buySell, Tenor nearTenor, Tenor farTenor, String currency,
        double nearAmount, double farAmount)
    {
        this.subscriptionId = subscriptionId;
        this.product = product;
        this.currencyPair = currencyPair;
        this.clientId = clientId;
        this.rfds = rfds;
        this.buySell = buySell;
        this.nearTenor = nearTenor;
        this.farTenor = farTenor;
        this.currency = currency;
        this.nearAmount = nearAmount;
        this.farAmount = farAmount;
    }

    /**
     * A standard stream: both sides, any tenor, currency and amount (no near tenor, no currency).
     */
    public static SubscriptionRequest createStandard(String subscriptionId, String currencyPair, String clientId,
        Product product)
    {
        return new SubscriptionRequest(subscriptionId, product, currencyPair, clientId, true,
            BuySell.BUY_AND_SELL, Tenor.UNSPECIFIED, Tenor.UNSPECIFIED, null, 0.0, 0.0);
    }

    /**
     * A custom spot or outright stream; a spot tenor makes it a spot stream.
     */
    public static SubscriptionRequest createCustom(String subscriptionId, String currencyPair, String clientId,
        BuySell buySell, Tenor tenor, String currency, double amount)
    {
        Product product = tenor.isSpot() ? Product.SPOT : Product.OUTRIGHT;
        return new SubscriptionRequest(subscriptionId, product, currencyPair, clientId, false,
            buySell, tenor, Tenor.UNSPECIFIED, currency, amount, 0.0);
    }

    public static SubscriptionRequest createCustomSwap(String subscriptionId, String currencyPair, String clientId,
        BuySell buySell, Tenor nearTenor, Tenor farTenor, String currency, double nearAmount, double farAmount)
    {
        return new SubscriptionRequest(subscriptionId, Product.SWAP, currencyPair, clientId, false,
            buySell, nearTenor, farTenor, currency, nearAmount, farAmount);
    }

    public String getSubscriptionId()
    {
        return subscriptionId;
    }

    public Product getProduct()
    {
        return product;
    }

    public boolean isSpot()
    {
        return product == Product.SPOT;
    }

    public String getCurrencyPair()
    {
        return currencyPair;
    }

    public String getClientId()
    {
        return clientId;
    }

    /**
     * True for a standard stream, false for a custom one.
     */
    public boolean isRfds()
    {
        return rfds;
    }

    public BuySell getBuySell()
    {
        return buySell;
    }

    public Tenor getNearTenor()
    {
        return nearTenor;
    }

    public Tenor getFarTenor()
    {
        return farTenor;
    }

    /**
     * Null for a standard stream.
     */
    public String getCurrency()
    {
        return currency;
    }

    public double getNearAmount()
    {
        return nearAmount;
    }

    public double getFarAmount()
    {
        return farAmount;
    }
}
