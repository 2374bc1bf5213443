/*
 * Decides whether a price may still be traded. The first call to canTrade only marks the guard as
 * traded and accepts. Each later call rebuilds a quote with the same product, tenor or tenors,
 * amount currency, amounts and side. It accepts only if that quote is valid and tradable and its
 * spot rate matches the rate the earlier price was traded at. The traded flag is the only shared
 * state, and canTrade and toString read and change it under the object's lock.
 */
package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;

public class TradeGuard {
    protected Quotes quotes;
    private boolean traded = false;

    private static final Log log = LogFactory.getLog(TradeGuard.class);

    public TradeGuard(Quotes quotes) {
        this.quotes = quotes;
    }

    /**
     * Asks for a fresh quote on the current ladder; the quotes given to the constructor must be a
     * PriceQuotes, or this cast throws ClassCastException.
     */
    protected Quote createCurrentQuote(String tenor, String ccyString, double amount, MarketSide side) {
        return ((PriceQuotes) quotes).createLadderedQuote(tenor, ccyString, amount, side, false );
    }

    protected Quote createCurrentQuote(String nearTenor, String farTenor, String ccyString, double amount, double farAmount, MarketSide side) {
        return ((PriceQuotes) quotes).createLadderedQuote(nearTenor, farTenor, ccyString, amount, farAmount, side, false );
    }

    /**
     * The tolerance is two decimal places finer than the quoted precision; with precision 4 it is
     * 0.000001, so 1.175010 and 1.175012 differ by 0.000002 and do not match.
     */
    private boolean ratesEquals(double expected, double actual, int precision) {
        double accuracy = Math.pow(10, -(precision + 2));
        return Math.abs(expected - actual) <= accuracy;
    }

    /**
     * Used only to print rates in rejection log messages, rounded half-up to the spot precision.
     */
    private static String formatDouble(double value, int precision) {
        return new BigDecimal(value).setScale(precision, RoundingMode.HALF_UP).toString();
    }

    //Get rate used to trade this price
    private double getRate(Price tradedPrice, MarketSide marketSide) {
        // When the spot leg uses the opposite spot side, the side is inverted before any rate is
        // read.
        MarketSide rateSide = tradedPrice.getSpotLeg().isUsingOppositeSpotSide() ? marketSide.invert() : marketSide;

        // An overridden client rate for that side takes priority over the leg's sales spot.
        return tradedPrice.isRateOverridden(rateSide) ?
                tradedPrice.getOverriddenClientRate(rateSide):
                tradedPrice.getSpotLeg().getSalesSpot(rateSide);
    }

    public synchronized boolean canTrade(Price tradedPrice, MarketSide marketSide) {
        // The first trade through a guard is accepted without any quote check.
        if (!this.traded) {
            this.traded = true;
            return true;
        }

        Quote newQuote;
        Product product = tradedPrice.getProduct();
        // Spot and outright both take the single-leg path and differ only in which leg is read; a
        // swap passes both near and far tenors and amounts, and any other product throws.
        if (product == Product.SPOT || product == Product.OUTRIGHT) {
            PriceLeg leg = product == Product.SPOT ? tradedPrice.getSpotLeg() : tradedPrice.getOutrightLeg();
            newQuote = createCurrentQuote(leg.getTenor(), tradedPrice.getAmountCcy().getCode(), leg.getAmount(), marketSide);
        } else if (product == Product.SWAP) {
            PriceLeg nearLeg = tradedPrice.getNearSwapLeg();
            PriceLeg farLeg = tradedPrice.getFarSwapLeg();
            newQuote = createCurrentQuote(nearLeg.getTenor(), farLeg.getTenor(), tradedPrice.getAmountCcy().getCode(), nearLeg.getAmount(), farLeg.getAmount(), marketSide);
        } else
            throw new RuntimeException("Unknown product");

        if (!newQuote.isValid() || !newQuote.isTradable()) {
            log.info("The trade is rejected because recalculated quote is untradable. Most probably amount is less than available liquidity.");
            return false;
        }

        // The spot price decimals of the quotes set the precision for both the equality check and
        // the logged values.
        int precision =  quotes.getSpotPriceDecimals();
        double tradedRate = getRate(tradedPrice, marketSide);
        double newRate = newQuote.getSpotRate();

        boolean result = ratesEquals(newRate, tradedRate, precision);
        if (!result) {
            log.info("The trade is rejected because spot price is changed by previous trades. Traded quote rate is " + formatDouble(tradedRate, precision) + ". Current" +" rate is " + formatDouble(newRate, precision) + ".");
        }
        return result;
    }

    public synchronized String toString() {
        return this.traded ? "traded" : "open";
    }
}
