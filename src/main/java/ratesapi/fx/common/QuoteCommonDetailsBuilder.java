/*
 * Chained setters collect one quote's values, each returning the builder so calls can be strung
 * together in any order, and a later call to the same setter overwrites the earlier value.
 * getDetails copies every field into a private Details object whose getters only read those
 * copies, so changing the builder afterwards leaves details already built untouched. Fields never
 * set keep Java defaults: null for strings and BuySell, false for the flags and 0 for rates,
 * amounts and points. The two tenors and the far date are the exceptions, with their own defaults.
 */
package ratesapi.fx.common;

/**
 * Builds the immutable QuoteCommonDetails of one quote. Without far values the far tenor stays
 * UNSPECIFIED and the quote has one leg.
 */
public class QuoteCommonDetailsBuilder
{
    private String currencyPair;
    private BuySell buySell;
    private boolean valid;
    private boolean tradable;
    private String tradingCurrency;
    private String spotDate;
    private double spotRate;
    /**
     * Defaults to UNSPECIFIED rather than null, so details built without setNearTenor still report
     * a tenor.
     */
    private Tenor nearTenor = Tenor.UNSPECIFIED;
    private String nearDate;
    private double nearRate;
    private double nearAmount;
    private double nearForwardPoints;
    private Tenor farTenor = Tenor.UNSPECIFIED;
    /**
     * Starts as "" while nearDate and spotDate start as null, so an unset far date reads as an
     * empty string but an unset near date reads as null.
     */
    private String farDate = "";
    private double farRate;
    private double farAmount;
    private double farForwardPoints;
    private double swapPoints;

    public QuoteCommonDetailsBuilder setCurrencyPair(String currencyPair)
    {
        this.currencyPair = currencyPair;
        return this;
    }

    /**
     * Takes the code, "B" or "S".
     */
    public QuoteCommonDetailsBuilder setBuySell(String buySell)
    {
        // The code is converted at this call, not in getDetails, so whatever BuySell.valueOf does
        // with the given text happens here.
        this.buySell = BuySell.valueOf(buySell);
        return this;
    }

    public QuoteCommonDetailsBuilder setValid(boolean valid)
    {
        this.valid = valid;
        return this;
    }

    public QuoteCommonDetailsBuilder setTradable(boolean tradable)
    {
        this.tradable = tradable;
        return this;
    }

    public QuoteCommonDetailsBuilder setTradingCurrency(String currency)
    {
        this.tradingCurrency = currency;
        return this;
    }

    public QuoteCommonDetailsBuilder setSpotDate(String spotDate)
    {
        this.spotDate = spotDate;
        return this;
    }

    public QuoteCommonDetailsBuilder setSpotRate(double spotRate)
    {
        this.spotRate = spotRate;
        return this;
    }

    public QuoteCommonDetailsBuilder setNearTenor(Tenor tenor)
    {
        // No null check: passing null replaces the UNSPECIFIED default, and getNearTenor then
        // returns null.
        this.nearTenor = tenor;
        return this;
    }

    public QuoteCommonDetailsBuilder setNearDate(String nearDate)
    {
        this.nearDate = nearDate;
        return this;
    }

    public QuoteCommonDetailsBuilder setNearRate(double nearRate)
    {
        this.nearRate = nearRate;
        return this;
    }

    public QuoteCommonDetailsBuilder setNearAmount(double nearAmount)
    {
        this.nearAmount = nearAmount;
        return this;
    }

    public QuoteCommonDetailsBuilder setNearForwardPoints(double points)
    {
        this.nearForwardPoints = points;
        return this;
    }

    public QuoteCommonDetailsBuilder setFarTenor(Tenor tenor)
    {
        // Passing null replaces the UNSPECIFIED default in the same way as on the near side.
        this.farTenor = tenor;
        return this;
    }

    public QuoteCommonDetailsBuilder setFarDate(String farDate)
    {
        // Passing null replaces the "" default, and getFarDate then returns null.
        this.farDate = farDate;
        return this;
    }

    public QuoteCommonDetailsBuilder setFarRate(double farRate)
    {
        this.farRate = farRate;
        return this;
    }

    public QuoteCommonDetailsBuilder setFarAmount(double farAmount)
    {
        this.farAmount = farAmount;
        return this;
    }

    public QuoteCommonDetailsBuilder setFarForwardPoints(double points)
    {
        this.farForwardPoints = points;
        return this;
    }

    public QuoteCommonDetailsBuilder setSwapPoints(double swapPoints)
    {
        // Stored as given and never derived from the near or far forward points; with near points
        // 12.5 and far points 30 set but this setter not called, getSwapPoints returns 0.
        this.swapPoints = swapPoints;
        return this;
    }

    public QuoteCommonDetails getDetails()
    {
        // Each call builds a new Details from the current values, so one builder can produce
        // several snapshots as its values change.
        return new Details(this);
    }

    /**
     * Private, so getDetails is the only way to create one, and all its fields are final.
     */
    private static class Details implements QuoteCommonDetails
    {
        private final String currencyPair;
        private final BuySell buySell;
        private final boolean valid;
        private final boolean tradable;
        private final String tradingCurrency;
        private final String spotDate;
        private final double spotRate;
        private final Tenor nearTenor;
        private final String nearDate;
        private final double nearRate;
        private final double nearAmount;
        private final double nearForwardPoints;
        private final Tenor farTenor;
        private final String farDate;
        private final double farRate;
        private final double farAmount;
        private final double farForwardPoints;
        private final double swapPoints;

        /**
         * Reads the builder's private fields directly, one by one; a field added to the builder
         * needs a matching final field and copy line here, or its value is lost.
         */
        Details(QuoteCommonDetailsBuilder b)
        {
            this.currencyPair = b.currencyPair;
            this.buySell = b.buySell;
            this.valid = b.valid;
            this.tradable = b.tradable;
            this.tradingCurrency = b.tradingCurrency;
            this.spotDate = b.spotDate;
            this.spotRate = b.spotRate;
            this.nearTenor = b.nearTenor;
            this.nearDate = b.nearDate;
            this.nearRate = b.nearRate;
            this.nearAmount = b.nearAmount;
            this.nearForwardPoints = b.nearForwardPoints;
            this.farTenor = b.farTenor;
            this.farDate = b.farDate;
            this.farRate = b.farRate;
            this.farAmount = b.farAmount;
            this.farForwardPoints = b.farForwardPoints;
            this.swapPoints = b.swapPoints;
        }

        public String getCurrencyPair()
        {
            return currencyPair;
        }

        public BuySell getBuySell()
        {
            return buySell;
        }

        public boolean isTradable()
        {
            return tradable;
        }

        public boolean isValid()
        {
            return valid;
        }

        public String getTradingCurrency()
        {
            return tradingCurrency;
        }

        public double getSpotRate()
        {
            return spotRate;
        }

        public String getSpotDate()
        {
            return spotDate;
        }

        public Tenor getNearTenor()
        {
            return nearTenor;
        }

        public String getNearDate()
        {
            return nearDate;
        }

        public double getNearRate()
        {
            return nearRate;
        }

        public double getNearForwardPoints()
        {
            return nearForwardPoints;
        }

        public double getNearAmount()
        {
            return nearAmount;
        }

        public Tenor getFarTenor()
        {
            return farTenor;
        }

        /**
         * Returns "" for a one-leg quote whose far date was never set.
         */
        public String getFarDate()
        {
            return farDate;
        }

        public double getFarRate()
        {
            return farRate;
        }

        public double getFarAmount()
        {
            return farAmount;
        }

        public double getFarForwardPoints()
        {
            return farForwardPoints;
        }

        public double getSwapPoints()
        {
            // Returns 0 unless setSwapPoints was called, even when far values were set.
            return swapPoints;
        }
    }
}
