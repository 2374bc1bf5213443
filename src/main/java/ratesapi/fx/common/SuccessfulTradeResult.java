package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Stringifier;

import ratesapi.fx.FxApi;
import ratesapi.fx.TradeResult;
import ratesapi.fx.common.services.tradebooker.TradeBooker;

/**
 * SuccessfulTradeResult is the implementation of TradeResult for successfully booked Trade(s).
 */
public class SuccessfulTradeResult implements TradeResult
{
    /**
     * Null when built from SSP legs. The getters test ssp before reading it, except getTradeId,
     * which tests trade itself.
     */
    private final Trade trade;
    private boolean ssp;
    /**
     * Set only by the SSP constructor and null for a single-trade result. getCurrencyPair reads
     * element 0, so an empty array makes it throw ArrayIndexOutOfBoundsException.
     */
    private Trade[] sspLegs;

    /**
     * Construct SuccessfulTradeResult with a booked Trade
     *
     * @param trade The booked Trade
     */
    public SuccessfulTradeResult(Trade trade)
    {
        this.trade = trade;
    }

    /**
     * Construct SuccessfulTradeResult with booked SSP legs
     *
     * @param sspLegs The SSP legs to construct the SuccessfulTradeResult for
     */
    public SuccessfulTradeResult(Trade[] sspLegs)
    {
        // Leaving trade null is what sends getTradeId into its joining branch, since that method
        // tests trade rather than ssp.
        this.trade = null;
        this.sspLegs = sspLegs;
        ssp = true;
    }

    /**
     * Get the status of this SuccessfulTradeResult. In this implementation, this will always be FxApi.TRADE_ACCEPTED
     *
     * @return FxApi.TRADE_ACCEPTED
     */
    @Override
    public int getStatus()
    {
        return FxApi.TRADE_ACCEPTED;
    }

    /**
     * Get the Error Message. Empty string in this implementation.
     *
     * @return "" (empty string)
     */
    @Override
    public String getErrorMessage()
    {
        return "";
    }

    /**
     * Get the Error Code. Empty string in this implementation.
     *
     * @return "" (empty string)
     */
    @Override
    public String getErrorCode()
    {
        return "";
    }

    /**
     * Get the Error Parameters. Empty array in this implementation.
     *
     * @return empty string array
     */
    @Override
    public String[] getErrorParameters()
    {
        return new String[0];
    }

    /**
     * Get the currency pair associated with this SuccessfulTradeResult.
     *
     * @return The currency pair code, e.g. "EURUSD", "USDJPY", "EURJPY" etc
     */
    @Override
    public String getCurrencyPair()
    {
        // For SSP the first leg's pair stands for the whole result.
        if (ssp) {
            return sspLegs[0].getCcyPair().getCode();
        }
        else {
            return trade.getCcyPair().getCode();
        }

    }

    /**
     * Get the trade ID associated with this SuccessfulTradeResult.
     * For SSP the trade IDs of all legs are joined with ';'.
     *
     * @return The Trade ID
     */
    @Override
    public String getTradeId()
    {
        if (trade != null) {
            return trade.getTradeId();
        }
        else {
            // Legs "T1" and "T2" give "T1;T2". A single leg gives its ID alone, and an empty array
            // gives "".
            String tradeIds = "";
            for (int i = 0; i < sspLegs.length; i++) {
                if (i > 0) {
                    tradeIds += ';';
                }
                tradeIds += sspLegs[i].getTradeId();
            }
            return tradeIds;
        }
    }

    /**
     * Get the client reference associated with this SuccessfulTradeResult.
     *
     * @return The client reference. Example: "client-trade-reference-6403"
     */
    @Override
    public String getClientReference()
    {
        // An SSP result has no single trade to read, so this and the following getters return ""
        // for text fields and 0.0 for amounts, rates and points.
        if (ssp) {
            return "";
        }
        return trade.getClientReference();
    }

    /**
     * Get the trade date and time associated with this SuccessfulTradeResult.
     *
     * @return The trade data and time. Example: "2017-10-16T10:09:04.366Z"
     */
    @Override
    public String getTradeDateTime()
    {
        if (ssp) {
            return "";
        }
        return FxApiUtilities.dateTimeToIso8601(trade.getTradeInputTime());
    }

    /**
     * Get the dealer user ID associated with this SuccessfulTradeResult.
     *
     * @return The dealer user ID
     */
    @Override
    public String getDealerUserId()
    {
        if (ssp) {
            return "";
        }
        return trade.getDealerUserId();
    }

    /**
     * Get the client name associated with this SuccessfulTradeResult.
     *
     * @return The client name. Example: "ABC Corp"
     */
    @Override
    public String getClientName()
    {
        if (ssp) {
            return "";
        }
        return trade.getClientName();
    }

    /**
     * Get the client ID associated with this SuccessfulTradeResult.
     *
     * @return The client ID. Example: "ABC-1234"
     */
    @Override
    public String getClientId()
    {
        if (ssp) {
            return "";
        }
        return trade.getClientId();
    }

    /**
     * Get the counterparty name associated with this SuccessfulTradeResult.
     *
     * @return The counter party name
     */
    @Override
    public String getCounterpartyName()
    {
        if (ssp) {
            return "";
        }
        return trade.getCounterpartyName();
    }

    /**
     * Get the buy/sell status associated with this SuccessfulTradeResult.
     *
     * @return The buy/sell status (as a String). Must be one of either "B" (Buy) or "S" (Sell), or "" for an SSP result
     */
    @Override
    public String getBuySell()
    {
        if (ssp) {
            return "";
        }
        // A swap's direction is taken from the far leg's left amount, and any other product uses
        // the near leg. A negative amount means "S", and zero counts as "B".
        if (isSwap()) {
            return (trade.getClientFarLeftAmount() < 0.0) ? "S" : "B";
        }
        // otherwise
        return (trade.getClientNearLeftAmount() < 0.0) ? "S" : "B";
    }

    /**
     * Get the leftAmount of the Near leg
     *
     * @return The near leg left amount
     */
    @Override
    public double getNearLeftAmount()
    {
        if (ssp) {
            return 0.0;
        }
        // When the trade's left and right amounts have opposite signs, the flip reports both as
        // magnitudes. Example: an outright with near left -1,000,000 and near right 1,100,000 is
        // "S", so this returns 1,000,000 and getNearRightAmount returns 1,100,000. The buy mirror
        // yields the same two values.
        return isNearSell() ? -trade.getClientNearLeftAmount() : trade.getClientNearLeftAmount();
    }

    /**
     * Get the rightAmount of the Near leg
     *
     * @return The near leg right amount
     */
    @Override
    public double getNearRightAmount()
    {
        if (ssp) {
            return 0.0;
        }
        return isNearSell() ? trade.getClientNearRightAmount() : -trade.getClientNearRightAmount();
    }

    private boolean isNearSell()
    {
        if (ssp) {
            return false;
        }
        // In a swap the near leg runs opposite to the far leg, so a far-leg buy ("B") makes the
        // near leg a sell. Outside a swap the near leg is the whole trade.
        return isSwap() ? getBuySell().equals("B") : getBuySell().equals("S");
    }

    /**
     * Get the rate of the Near leg
     *
     * @return The Near leg rate
     */
    @Override
    public double getNearRate()
    {
        if (ssp) {
            return 0.0;
        }
        return trade.getNearClientRate();
    }

    /**
     * The Near leg value date associated with this SuccessfulTradeResult.
     *
     * @return The Near leg value date in ISO8601 format
     */
    @Override
    public String getNearValueDate()
    {
        if (ssp) {
            return "";
        }
        return FxApiUtilities.finDateToIso8601(trade.getNearValueDate());
    }

    /**
     * Get the leftAmount of the Far leg
     *
     * @return The far leg left amount
     */
    @Override
    public double getFarLeftAmount()
    {
        if (ssp) {
            return 0.0;
        }
        return isFarSell() ? -trade.getClientFarLeftAmount() : trade.getClientFarLeftAmount();
    }

    /**
     * Get the Far leg right amount
     *
     * @return The Far leg right amount
     */
    @Override
    public double getFarRightAmount()
    {
        if (ssp) {
            return 0.0;
        }
        return isFarSell() ? trade.getClientFarRightAmount() : -trade.getClientFarRightAmount();
    }

    private boolean isFarSell()
    {
        if (ssp) {
            return false;
        }
        // Only a swap has a far leg that can be a sell. For other products the far left amount
        // keeps its sign and the far right amount is negated.
        return isSwap() && getBuySell().equals("S");
    }

    /**
     * Get the Far leg rate
     *
     * @return The Far leg rate
     */
    @Override
    public double getFarRate()
    {
        if (ssp) {
            return 0.0;
        }
        return trade.getFarClientRate();
    }

    /**
     * The Far leg value date associated with this SuccessfulTradeResult.
     *
     * @return The Far leg value date in ISO8601 format, or blank (empty string) if not a swap (i.e. no far leg)
     */
    @Override
    public String getFarValueDate()
    {
        if (ssp) {
            return "";
        }
        return isSwap() ? FxApiUtilities.finDateToIso8601(trade.getFarValueDate()) : "";
    }

    /**
     * Get the forward points from the trade.
     *
     * @return The forward points from the trade, or 0.0 if SSP
     */
    @Override
    public double getForwardPoints()
    {
        if (ssp) {
            return 0.0;
        }
        return trade.getForwardPoints();
    }

    /**
     * Get the swap points from the trade.
     *
     * @return The swap points from the trade, or 0.0 if SSP
     */
    @Override
    public double getSwapPoints()
    {
        if (ssp) {
            return 0.0;
        }
        return trade.getSwapPoints();
    }

    /**
     * Get the Trade from this SuccessfulTradeResult.
     *
     * @return The trade, or null if SSP
     */
    public Trade getTrade()
    {
        // Null for an SSP result. The leg IDs are then only reachable through getTradeId.
        return trade;
    }

    /**
     * toString override.  Includes pertinent information from this SuccessfulTradeResult.
     *
     * @return Pertinent information from this SuccessfulTradeResult
     */
    @Override
    public String toString()
    {
        Stringifier stringifier = new Stringifier(this)
                .add("status", getStatus())
                .add("currencyPair", getCurrencyPair())
                .add("tradeId", getTradeId())
                .add("clientReference", getClientReference())
                .add("tradeDateTime", getTradeDateTime())
                .add("dealerUserId", getDealerUserId())
                .add("clientName", getClientName())
                .add("clientId", getClientId())
                .add("counterpartyName", getCounterpartyName())
                .add("buySell", getBuySell())
                .add("nearLeftAmount", getNearLeftAmount())
                .add("nearRightAmount", getNearRightAmount())
                .add("nearRate", getNearRate())
                .add("nearValueDate", getNearValueDate());
        // Forward points are listed only for outrights, and far-leg fields only for swaps. An SSP
        // result matches neither, so it shows only the near fields, all empty or zero.
        if (isOutright()) {
            stringifier.add("forwardPoints", getForwardPoints());
        }
        if (isSwap()) {
            stringifier
                    .add("farLeftAmount", getFarLeftAmount())
                    .add("farRightAmount", getFarRightAmount())
                    .add("farRate", getFarRate())
                    .add("farValueDate", getFarValueDate())
                    .add("swapPoints", getSwapPoints());
        }
        return stringifier.toString();
    }

    @Override
    public boolean isSpot()
    {
        // The !ssp test comes first so the null trade of an SSP result is never read. As a result
        // an SSP result is none of spot, outright or swap.
        return !ssp && trade.getProduct().equals(Product.SPOT);
    }

    @Override
    public boolean isOutright()
    {
        return !ssp && trade.getProduct().equals(Product.OUTRIGHT);
    }

    @Override
    public boolean isSwap()
    {
        return !ssp && trade.getProduct().equals(Product.SWAP);
    }

    @Override
    public void acknowledge()
    {
        // Looked up by the name "TradeBooker" on every call. The registry entry must be a
        // TradeBooker, or the cast throws ClassCastException.
        TradeBooker booker = (TradeBooker)Registry.getInstance().lookup("TradeBooker");
        if (ssp) {
            // Each leg is acknowledged under its own ID. getTradeId would yield the ';'-joined
            // string, which names no single trade.
            for (int i = 0; i < sspLegs.length; i++) {
                booker.acknowledgeTrade(sspLegs[i].getTradeId());
            }
        }
        else {
            booker.acknowledgeTrade(getTradeId());
        }
    }
}
