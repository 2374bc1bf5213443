package ratesapi.fx;

/**
 * A successful or unsuccessful trade response returned by the API.
 *
 */
public interface TradeResult {

    // error codes returned by getErrorCode():

    public static final String TRADING_DISABLED = "TRADING DISABLED";
    /**
     * These are the error codes returned by getErrorCode(). Compare them with equals; they are not
     * status codes, which come from getStatus().
     */
    public static final String INSUFFICIENT_LIQUIDITY = "INSUFFICIENT LIQUIDITY";
    public static final String STALE_QUOTE = "STALE QUOTE";
    public static final String SYSTEM_ERROR = "SYSTEM ERROR";

    /**
     * @return
     * 		The currency pair e.g. "EURUSD".
     */
    public String getCurrencyPair();

    /**
     * @return
     * 		true if the traded quote was a spot quote.
     */
    public boolean isSpot();

    public boolean isOutright();

    /**
     * @return
     * 		true if the traded quote was a swap quote.
     */
    public boolean isSwap();

    /**
     * @return the trade status, e.g. FxApi.TRADE_ACCEPTED, FxApi.TRADE_REJECTED
     *         or FxApi.TRADE_STATUS_UNKNOWN.
     */
    public int getStatus();

    /**
     * @return the error message, or null if there is none.
     */
    public String getErrorMessage();

    /**
     * The error code
     */
    public String getErrorCode();

    /**
     * Any parameters for errorCode or errorMessage
     */
    public String[] getErrorParameters();

    /**
     * @return the trade id.
     *
     * @see #acknowledge()
     */
    public String getTradeId();

    /**
     * @return the client reference used for this trade.
     */
    public String getClientReference();

    /**
     * @return the trade datetime.
     */
    public String getTradeDateTime();

    /**
     * @return the dealer user id.
     */
    public String getDealerUserId();

    /**
     * @return the client name.
     */
    public String getClientName();

    /**
     * @return the client id.
     */
    public String getClientId();

    /**
     * @return the counterparty name.
     */
    public String getCounterpartyName();

    /**
     * @return "B" or "S"
     */
    public String getBuySell();

    /**
     * return the number of units of the left currency traded.
     */
    public double getNearLeftAmount();

    /**
     * return the number of units of the right currency traded.
     */
    public double getNearRightAmount();

    /**
     * @return the near rate.
     */
    public double getNearRate();

    /**
     * @return the near value date.
     */
    public String getNearValueDate();

    /**
     * return the number of units of the left currency traded.
     */
    public double getFarLeftAmount();

    /**
     * return the number of units of the right currency traded.
     */
    public double getFarRightAmount();

    /**
     * @return the far rate.
     */
    public double getFarRate();

    /**
     * @return the far value date.
     */
    public String getFarValueDate();

    /**
     * Returns the forward points for the Outright.
     *
     * @return the forward points for the Outright
     */
    public double getForwardPoints();

    /**
     * Returns the swap points for the Swap.
     *
     * @return the swap points for the Swap
     */
    public double getSwapPoints();

    /**
     * Acknowledge this trade result.
     */
    public void acknowledge();
}
