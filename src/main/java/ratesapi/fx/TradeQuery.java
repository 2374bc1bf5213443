package ratesapi.fx;

/**
 * The criteria of {@link FxApi#fetchTrades(TradeQuery)}: a trade date range as ISO 8601 dates
 * (yyyy-MM-dd) and an optional client id (null or "" for the signed in client).
 */
public class TradeQuery
{
    private final String fromTradeDate;
    private final String toTradeDate;
    private final String clientId;

    public TradeQuery(String fromTradeDate, String toTradeDate, String clientId)
    {
        this.fromTradeDate = fromTradeDate;
        this.toTradeDate = toTradeDate;
        this.clientId = clientId;
    }

    public String getFromTradeDate()
    {
        return fromTradeDate;
    }

    public String getToTradeDate()
    {
        return toTradeDate;
    }

    public String getClientId()
    {
        return clientId;
    }

    public String toString()
    {
        return "TradeQuery[from=" + fromTradeDate + ", to=" + toTradeDate + ", clientId=" + clientId + "]";
    }
}
