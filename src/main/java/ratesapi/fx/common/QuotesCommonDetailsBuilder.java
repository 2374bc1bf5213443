/*
 * Chained setters store the decimals, tick sizes, id and request shared by one update's quotes,
 * and getDetails copies them into a private Details. The currency pair, subscription id and RFDS
 * flag are not stored here; Details asks the request for them on each call. A request must
 * therefore be set before getDetails is used for those getters or getLimitCurrencyDecimals, which
 * otherwise throw NullPointerException.
 */
package ratesapi.fx.common;

/**
 * Builds the immutable QuotesCommonDetails of one quotes update.
 */
public class QuotesCommonDetailsBuilder
{
    /**
     * The only source of the pair, subscription id, RFDS flag and limit currency seen by Details.
     */
    private SubscriptionRequest request;
    private String id;
    private int spotPriceDecimals;
    private int spotTickSize;
    private int forwardPointsDecimals;
    private int forwardPointsTickSize;
    private int outrightPriceDecimals;
    private int leftCurrencyDecimals;
    private int rightCurrencyDecimals;

    public QuotesCommonDetailsBuilder setRequest(SubscriptionRequest request)
    {
        // Only the value held when getDetails is called counts, so this may come after the other
        // setters.
        this.request = request;
        return this;
    }

    public QuotesCommonDetailsBuilder setId(String id)
    {
        this.id = id;
        return this;
    }

    public QuotesCommonDetailsBuilder setSpotPriceDecimals(int decimals)
    {
        this.spotPriceDecimals = decimals;
        return this;
    }

    public QuotesCommonDetailsBuilder setSpotTickSize(int tickSize)
    {
        this.spotTickSize = tickSize;
        return this;
    }

    public QuotesCommonDetailsBuilder setForwardPointsDecimals(int decimals)
    {
        this.forwardPointsDecimals = decimals;
        return this;
    }

    public QuotesCommonDetailsBuilder setForwardPointsTickSize(int tickSize)
    {
        this.forwardPointsTickSize = tickSize;
        return this;
    }

    public QuotesCommonDetailsBuilder setOutrightPriceDecimals(int decimals)
    {
        this.outrightPriceDecimals = decimals;
        return this;
    }

    public QuotesCommonDetailsBuilder setLeftCurrencyDecimals(int decimals)
    {
        // Together with rightCurrencyDecimals, these are the two values getLimitCurrencyDecimals
        // chooses between.
        this.leftCurrencyDecimals = decimals;
        return this;
    }

    public QuotesCommonDetailsBuilder setRightCurrencyDecimals(int decimals)
    {
        this.rightCurrencyDecimals = decimals;
        return this;
    }

    /**
     * Each call returns a new snapshot of the values set so far.
     */
    public QuotesCommonDetails getDetails()
    {
        return new Details(this);
    }

    private static class Details implements QuotesCommonDetails
    {
        private final SubscriptionRequest request;
        private final String id;
        private final int spotPriceDecimals;
        private final int spotTickSize;
        private final int forwardPointsDecimals;
        private final int forwardPointsTickSize;
        private final int outrightPriceDecimals;
        private final int leftCurrencyDecimals;
        private final int rightCurrencyDecimals;

        Details(QuotesCommonDetailsBuilder b)
        {
            // Copies the reference, not the request, so the getters that delegate to it report
            // whatever that request object returns at the time of each call.
            this.request = b.request;
            this.id = b.id;
            this.spotPriceDecimals = b.spotPriceDecimals;
            this.spotTickSize = b.spotTickSize;
            this.forwardPointsDecimals = b.forwardPointsDecimals;
            this.forwardPointsTickSize = b.forwardPointsTickSize;
            this.outrightPriceDecimals = b.outrightPriceDecimals;
            this.leftCurrencyDecimals = b.leftCurrencyDecimals;
            this.rightCurrencyDecimals = b.rightCurrencyDecimals;
        }

        public String getId()
        {
            return id;
        }

        public String getSubscriptionId()
        {
            return request.getSubscriptionId();
        }

        public SubscriptionRequest getRequest()
        {
            return request;
        }

        public String getCurrencyPair()
        {
            return request.getCurrencyPair();
        }

        public boolean isRfds()
        {
            return request.isRfds();
        }

        public int getSpotPriceDecimals()
        {
            return spotPriceDecimals;
        }

        public int getSpotTickSize()
        {
            return spotTickSize;
        }

        public int getForwardPointsDecimals()
        {
            return forwardPointsDecimals;
        }

        public int getForwardPointsTickSize()
        {
            return forwardPointsTickSize;
        }

        public int getOutrightPriceDecimals()
        {
            return outrightPriceDecimals;
        }

        public int getLeftCurrencyDecimals()
        {
            return leftCurrencyDecimals;
        }

        public int getRightCurrencyDecimals()
        {
            return rightCurrencyDecimals;
        }

        /**
         * Limits are in the request's currency: the right one's decimals when it names the right
         * currency, otherwise the left one's (standard streams name none).
         */
        public int getLimitCurrencyDecimals()
        {
            String currency = request.getCurrency();
            // For pair "EURUSD", currency "USD" has length 3 and ends the pair, so the right
            // decimals are returned; "EUR", "JPY", "" or null fail a test and fall through to the
            // left decimals.
            if (currency != null && currency.length() == 3 && request.getCurrencyPair().endsWith(currency))
            {
                return rightCurrencyDecimals;
            }
            return leftCurrencyDecimals;
        }
    }
}
