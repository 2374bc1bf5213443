package ratesapi.fx;

/**
 * A quotes object returned (and updated) by the API.
 *
 * @see FxApi
 */
public interface Quotes {

    /**
     * @return the quotes id
     */
    public String getId();

    /**
     * @return the currency pair
     */
    public String getCurrencyPair();

    /**
     * Return the maximum quantity that can be traded for the given configuration.
     *
     * @param buySell "B" or "S"
     * @param tenor the tenor code
     * @param ccyName the currency name
     *
     * @return the maximum quantity which may be traded.
     */
    public double getMaxTradable(
        String buySell,
        String tenor,
        String ccyName);

    /**
     * Returns a quote specified by buySell, tenor, ccyName and quantity
     *
     * @param buySell    "B" or "S"
     * @param tenor   the tenor code
     * @param ccyName the currency name
     * @param quantity   the quantity to price
     * @return quote    the quote
     * @throws FxApiException if no quote is available.
     */
    public Quote getQuote(
        String buySell,
        String tenor,
        String ccyName,
        double quantity)
        throws FxApiException;

    /**
     * Returns a custom quote specified by buySell, tenor, ccyName, quantity and clientRate
     *
     * @param buySell    "B" or "S"
     * @param tenor   the tenor code
     * @param ccyName the currency name
     * @param quantity   the quantity to price
     * @param clientRate   the client rate
     * @return quote    the quote
     * @throws FxApiException if no quote is available.
     */
    public Quote getClientQuote(
        String buySell,
        String tenor,
        String ccyName,
        double quantity,
        double clientRate)
        throws FxApiException;

    /**
     * Returns a two leg quote specified by buySell, nearTenor, farTenor, ccyName, nearQuantity and farQuantity
     *
     * @param buySell      "B" or "S"
     * @param nearTenor the near tenor
     * @param farTenor  the far tenor
     * @param ccyName   the currency name
     * @param nearQuantity  the near quantity
     * @param farQuantity   the far quantity
     * @return quote      the swap quote
     * @throws FxApiException if no quote is available.
     */
    public Quote getSwapQuote(
        String buySell,
        String nearTenor,
        String farTenor,
        String ccyName,
        double nearQuantity,
        double farQuantity)
        throws FxApiException;

    public int getSpotPriceDecimals();

    public int getSpotTickSize();

    public int getForwardPointsDecimals();

    public int getForwardPointsTickSize();

    public int getOutrightPriceDecimals();

    public int getCurrencyDecimals(String ccyName);

    public String getSubscriptionId();

}
