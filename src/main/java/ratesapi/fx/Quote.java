package ratesapi.fx;

/**
 * A quote returned by the API.
 */
public interface Quote {

    /**
     * @return the quote id.
     */
    public String getId();
    
    /**
     * @return true if this quote is a spot quote.
     */
    public boolean isSpot();

    public boolean isOutright();

    /**
     * @return true if this is a swap quote.
     */
    public boolean isSwap();
    
    /**
     * Check whether this quote is still valid.
     *
     * @return true if still valid.
     */
    public boolean isValid();
    
    /**
     * @return "B" for buy or "S" for sell.
     */
    public String getBuySell();
    
    /**
     * @return true if the quote can be traded.
     */
    public boolean isTradable();

    /**
     * @return the name of the trading currency.
     */
    public String getTradingCurrency();

    /**
     * @return the spot rate.
     */
    public double getSpotRate();

    /**
     * @return the value date of the spot rate.
     */
    public String getSpotDate();

    /**
     * @return the near tenor for the leg which was priced.
     */
    public String getNearTenor();

    /**
     * @return the near date for the leg which was priced.
     */
    public String getNearDate();

    /**
     * @return the rate for the near leg.
     */
    public double getNearRate();

    /**
     * @return the forward points for the near leg.
     */
    public double getNearForwardPoints();

    /**
     * @return the near amount in the traded currency.
     */
    public double getNearAmount();

    /**
     * @return the far tenor for swaps.
     */
    public String getFarTenor();

    /**
     * @return the far date for swaps.
     */
    public String getFarDate();

    public double getFarRate();

    /**
     * @return the far amount for swaps.
     */
    public double getFarAmount();

    /**
     * @return the forward points for the far leg.
     */
    public double getFarForwardPoints();

    /**
     * @return the swap points for the far leg.
     */
    public double getSwapPoints();

    /**
     * Submit a trade for this quote.
     *
     * @param clientReference
     *            the clients reference for this trade
     *
     * @return the result of the trade.
     */
    public TradeResult trade(String clientReference);

    /**
     * Submit a trade for this quote on behalf of another trader.
     *
     * @param clientReference
     *            the clients reference for this trade
     * @param executionTraderTag
     *            the trader on whose behalf the trade is being done.
     *
     * @return the result of the trade.
     */
    public TradeResult tradeOnBehalf(String clientReference, String executionTraderTag);
}
