/*
 * Prices swaps on top of the outright logic inherited from OutrightQuotes. getSwapQuote checks a
 * client's side, tenors and amounts against this update's subscription, then prices with the
 * update's own base rate, points and liquidity. createCurrentQuote skips those checks and prices
 * with what getCurrentBaseRate, getCurrentForwardPoints and getCurrentLiquidity return. Both paths
 * end in createSwapQuote, which lets the inherited near-leg builder fill the common fields and
 * then adds the far leg and the swap points.
 */
package ratesapi.fx.mock;

import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.tradingplus.common.domain.MarketSide;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.QuoteCommonDetailsBuilder;
import ratesapi.fx.common.QuotesCommonDetails;
import ratesapi.fx.common.SubscriptionRequest;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.mock.domain.BaseRate;
import ratesapi.fx.mock.domain.ForwardPoints;
import ratesapi.fx.mock.domain.Ladders;

/**
 * Swap quotes of one update. The buy/sell is the far leg's, as the booked trade reads it; the near
 * leg is the opposite side. Both legs share the far side's spot rate; the swap points are the far
 * points minus the near points.
 */
class SwapQuotes extends OutrightQuotes {

    SwapQuotes(QuotesCommonDetails details, MockSubscription subscription, BaseRate baseRate,
               SpotLiquidity liquidity, Ladders ladders, ForwardPoints forwardPoints) {
        super(details, subscription, baseRate, liquidity, ladders, forwardPoints);
    }

    public Quote getSwapQuote(String buySell, String nearTenor, String farTenor, String ccyName,
                              double nearQuantity, double farQuantity) throws FxApiException {
        // All checks run before any pricing, so a bad argument throws FxApiException and no quote
        // is built.
        final BuySell side = validateBuySell(buySell);
        final Tenor near = validateTenor(nearTenor);
        final Tenor far = validateFarTenor(farTenor);
        validateAmount(ccyName, nearQuantity);
        validateFarAmount(ccyName, farQuantity);
        return createSwapQuote(side, near, far, ccyName, nearQuantity, farQuantity,
            baseRate, forwardPoints, liquidity);
    }

    public Quote createCurrentQuote(String nearTenor, String farTenor, String currency,
                                    double nearAmount, double farAmount, MarketSide side) {
        // The tenor names are not validated here as they are in getSwapQuote, and the side comes
        // from the market side and currency.
        return createSwapQuote(getBuySell(side, currency), Tenor.valueOf(nearTenor),
            Tenor.valueOf(farTenor), currency, nearAmount, farAmount,
            getCurrentBaseRate(), getCurrentForwardPoints(), getCurrentLiquidity());
    }

    private Quote createSwapQuote(BuySell buySell, Tenor nearTenor, Tenor farTenor, String ccyName,
                                  double nearAmount, double farAmount, BaseRate rate,
                                  ForwardPoints points, SpotLiquidity liquidity) {
        final QuoteCommonDetailsBuilder builder =
            createNearLeg(buySell, nearTenor, ccyName, nearAmount, rate, points, liquidity);
        final MarketSide side = getMarketSide(buySell, ccyName);
        // The spot rate is read once, for the far side at the near amount, and both legs reuse it.
        final double spotRate = getSpotRate(rate, side, ccyName, nearAmount);
        // Near points are read on the inverted side because the near leg trades the opposite way
        // to the far leg.
        final double nearPoints = calculatePoints(points, side.invert(), nearTenor);
        final double farPoints = calculatePoints(points, side, farTenor);
        // With spot 1.1000, near points 2, far points 15 and a point value of 0.0001, the near
        // rate is 1.1002, the far rate 1.1015 and the swap points 13.
        builder.setNearRate(spotRate + nearPoints * getPointValue())
            .setNearForwardPoints(nearPoints)
            .setFarTenor(farTenor)
            .setFarDate(getDate(farTenor))
            .setFarRate(spotRate + farPoints * getPointValue())
            .setFarAmount(farAmount)
            .setFarForwardPoints(farPoints)
            .setSwapPoints(farPoints - nearPoints);
        return newQuote(builder);
    }

    /**
     * Any tenor but spot, or the subscribed far tenor for a custom swap.
     */
    private Tenor validateFarTenor(String tenorName) throws FxApiException {
        // An unknown name becomes null, so it fails with the same FxApiException as spot or a
        // mismatch instead of escaping as IllegalArgumentException.
        Tenor tenor;
        try {
            tenor = Tenor.valueOf(tenorName);
        } catch (IllegalArgumentException e) {
            tenor = null;
        }
        final Tenor farTenor = quotesDetails.getRequest().getFarTenor();
        // When the request names a far tenor, only that tenor passes; when it is UNSPECIFIED, any
        // tenor but spot does.
        if (tenor == null || tenor.isSpot() || (farTenor != Tenor.UNSPECIFIED && !tenor.equals(farTenor))) {
            throw new FxApiException("Far tenor is not valid.", "server.farTenorNotValid", new String[0]);
        }
        return tenor;
    }

    /**
     * As validateAmount, for the far amount; the currency is checked there.
     */
    private void validateFarAmount(String currency, double amount) throws FxApiException {
        final SubscriptionRequest request = quotesDetails.getRequest();
        // A standard (RFDS) request accepts any far amount from zero up; a custom one requires
        // exactly the requested far amount.
        if (request.isRfds() ? amount < 0.0 : amount != request.getFarAmount()) {
            rejectAmount(currency, amount);
        }
    }
}
