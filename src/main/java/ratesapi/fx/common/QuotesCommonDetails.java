package ratesapi.fx.common;

/**
 * What the quotes of one update share: ids, the request and the pair's decimals and tick sizes.
 */
public interface QuotesCommonDetails {
    public String getId();
    public String getSubscriptionId();
    public SubscriptionRequest getRequest();
    public String getCurrencyPair();
    public boolean isRfds();

    public int getSpotPriceDecimals();
    public int getSpotTickSize();
    public int getForwardPointsDecimals();
    public int getForwardPointsTickSize();
    public int getOutrightPriceDecimals();

    public int getLeftCurrencyDecimals();
    public int getRightCurrencyDecimals();
    public int getLimitCurrencyDecimals();  // decimals of the request's currency, the left one when it has none
}
