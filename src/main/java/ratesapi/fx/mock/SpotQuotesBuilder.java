/*
 * Collects the parts of one spot update through chained setters and passes them to a new
 * SpotQuotes in getQuotes. Setters may run in any order and any may be skipped, in which case that
 * part reaches SpotQuotes as null. Each getQuotes call builds a fresh SpotQuotes from whatever the
 * fields hold at that moment, so one builder can produce several quotes.
 */
package ratesapi.fx.mock;

import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;

import ratesapi.fx.Quotes;
import ratesapi.fx.common.QuotesCommonDetails;
import ratesapi.fx.mock.domain.BaseRate;
import ratesapi.fx.mock.domain.Ladders;

/**
 * Builds the SpotQuotes of one update.
 */
class SpotQuotesBuilder {

    private MockSubscription subscription;
    private QuotesCommonDetails commonDetails;
    private BaseRate baseRate;
    private SpotLiquidity liquidity;
    private Ladders ladders;

    public SpotQuotesBuilder setSubscription(MockSubscription subscription) {
        this.subscription = subscription;
        return this;
    }

    public SpotQuotesBuilder setCommonDetails(QuotesCommonDetails commonDetails) {
        this.commonDetails = commonDetails;
        return this;
    }

    public SpotQuotesBuilder setBaseRate(BaseRate baseRate) {
        this.baseRate = baseRate;
        return this;
    }

    public SpotQuotesBuilder setLiquidity(SpotLiquidity liquidity) {
        this.liquidity = liquidity;
        return this;
    }

    public SpotQuotesBuilder setLadders(Ladders ladders) {
        this.ladders = ladders;
        return this;
    }

    public Quotes getQuotes() {
        return new SpotQuotes(commonDetails, subscription, baseRate, liquidity, ladders);
    }
}
