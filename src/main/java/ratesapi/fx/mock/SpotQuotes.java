package ratesapi.fx.mock;

import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.abfx.cash.common.service.liquidity.SpotLiquidityCalculator;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Utilities;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.common.AbstractQuotes;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.FxApiUtilities;
import ratesapi.fx.common.QuoteCommonDetailsBuilder;
import ratesapi.fx.common.QuotesCommonDetails;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.mock.domain.BaseRate;
import ratesapi.fx.mock.domain.ForwardPoints;
import ratesapi.fx.mock.domain.Ladders;
import ratesapi.fx.mock.services.baserate.BaseRateGenerator;
import ratesapi.fx.mock.services.baserate.BaseRatesListener;

/**
 * Spot quotes of one update, priced from a base rate and the pair's ladders. The spot rate is the
 * mid moved away from the client by the ladder's pip offset for the amount. A quote is tradable
 * while the rate is and the amount is within both the ladder and the liquidity left.
 */
class SpotQuotes extends AbstractQuotes {

    protected final MockSubscription subscription;
    protected final BaseRate baseRate;
    protected final SpotLiquidity liquidity;
    private final Ladders ladders;

    SpotQuotes(QuotesCommonDetails details, MockSubscription subscription, BaseRate baseRate,
               SpotLiquidity liquidity, Ladders ladders) {
        super(details);
        this.subscription = subscription;
        this.baseRate = baseRate;
        this.liquidity = liquidity;
        this.ladders = ladders;
    }

    /**
     * In ccyName, the smaller of the ladder and the liquidity left; for "BS" the smaller side's.
     * The tenor does not matter.
     */
    public double getMaxTradable(String buySell, String tenor, String ccyName) {
        final BuySell side = BuySell.valueOf(buySell);
        if (side == BuySell.BUY_AND_SELL) {
            return Math.min(getMaxTradable(BuySell.BUY, ccyName), getMaxTradable(BuySell.SELL, ccyName));
        }
        return getMaxTradable(side, ccyName);
    }

    private double getMaxTradable(BuySell buySell, String ccyName) {
        final MarketSide side = getMarketSide(buySell, ccyName);
        final double max = Math.min(ladders.getCapacity(side), liquidity.getLiquidityAvailable(side));
        return isLeft(ccyName) ? max : max * baseRate.getMid();
    }

    public Quote getQuote(String buySell, String tenor, String ccyName, double quantity)
        throws FxApiException {
        final BuySell side = validateBuySell(buySell);
        final Tenor nearTenor = validateNearTenor(tenor);
        validateAmount(ccyName, quantity);
        return newQuote(createNearLeg(side, nearTenor, ccyName, quantity,
            baseRate, getForwardPoints(), liquidity));
    }

    public Quote getSwapQuote(String buySell, String nearTenor, String farTenor, String ccyName,
                              double nearQuantity, double farQuantity) throws FxApiException {
        final String[] params = { buySell, nearTenor, farTenor, ccyName };
        throw new FxApiException("Swap quote is not available for this subscription",
            "fxapi.quoteUnavailable", params);
    }

    /**
     * The re-price of a trade: the same tenor, currency, amount and side at the current rates.
     */
    public Quote createCurrentQuote(String tenor, String currency, double amount, MarketSide side) {
        return newQuote(createNearLeg(getBuySell(side, currency), Tenor.valueOf(tenor), currency,
            amount, getCurrentBaseRate(), getCurrentForwardPoints(), getCurrentLiquidity()));
    }

    /**
     * The quote's near leg again, at the client's near rate; the spot rate is that rate less the
     * near points.
     */
    protected Quote createClientQuote(Quote quote, double rate) {
        return newQuote(createNearLeg(BuySell.valueOf(quote.getBuySell()), Tenor.valueOf(quote.getNearTenor()),
            quote.getTradingCurrency(), quote.getNearAmount(), baseRate, getForwardPoints(), liquidity)
            .setSpotRate(rate - quote.getNearForwardPoints() * getPointValue())
            .setNearRate(rate));
    }

    /**
     * Only swap quotes re-price swaps.
     */
    public Quote createCurrentQuote(String nearTenor, String farTenor, String currency,
                                    double nearAmount, double farAmount, MarketSide side) {
        throw new IllegalStateException("Not a swap subscription: " + getSubscriptionId());
    }

    /** The forward points of this update; spot quotes have none. */
    protected ForwardPoints getForwardPoints() {
        return null;
    }

    protected ForwardPoints getCurrentForwardPoints() {
        return null;
    }

    /** The points for the tenor on the given side; spot quotes quote spot only. */
    protected double calculatePoints(ForwardPoints points, MarketSide side, Tenor tenor) {
        return 0.0;
    }

    /**
     * A spot stream quotes the spot tenor only.
     */
    protected Tenor validateNearTenor(String tenorName) throws FxApiException {
        final Tenor tenor = validateTenor(tenorName);
        if (!tenor.isSpot()) {
            throw new FxApiException("Near tenor is not valid.", "server.nearTenorNotValid", new String[0]);
        }
        return tenor;
    }

    /**
     * "B" or "S"; a custom stream takes only the side it was subscribed for, unless that was "BS".
     */
    protected BuySell validateBuySell(String buySell) throws FxApiException {
        final BuySell side = BuySell.valueOf(buySell);
        final BuySell subscribed = quotesDetails.getRequest().getBuySell();
        if (side == null || side == BuySell.BUY_AND_SELL
            || (subscribed != BuySell.BUY_AND_SELL && side != subscribed)) {
            throw new FxApiException("Buy/sell is not valid.", "fxapi.buySellNotValid", new String[] { buySell });
        }
        return side;
    }

    /**
     * The common fields and the near leg of a quote. The near rate is the spot rate plus the
     * near points times the points' tick value.
     */
    protected QuoteCommonDetailsBuilder createNearLeg(BuySell buySell, Tenor tenor, String ccyName,
                                                      double amount, BaseRate rate,
                                                      ForwardPoints points, SpotLiquidity liquidity) {
        final MarketSide side = getMarketSide(buySell, ccyName);
        final double leftAmount = isLeft(ccyName) ? amount : amount / rate.getMid();
        final double spotRate = getSpotRate(rate, side, ccyName, amount);
        final double nearPoints = calculatePoints(points, side, tenor);
        final boolean valid = rate.isValid() && (points == null || points.isValid());
        final boolean tradable = valid && rate.isTradable() && (points == null || points.isTradable())
            && leftAmount <= Math.min(ladders.getCapacity(side), liquidity.getLiquidityAvailable(side));

        return new QuoteCommonDetailsBuilder()
            .setCurrencyPair(getCurrencyPair())
            .setBuySell(buySell.getName())
            .setValid(valid)
            .setTradable(tradable)
            .setTradingCurrency(ccyName)
            .setSpotDate(getDate(Tenor.SPOT))
            .setSpotRate(spotRate)
            .setNearTenor(tenor)
            .setNearDate(getDate(tenor))
            .setNearRate(spotRate + nearPoints * getPointValue())
            .setNearAmount(amount)
            .setNearForwardPoints(nearPoints);
    }

    protected double getSpotRate(BaseRate rate, MarketSide side, String ccyName, double amount) {
        final double leftAmount = isLeft(ccyName) ? amount : amount / rate.getMid();
        final double pipValue = Utilities.getDecimalValue(getSpotTickSize());
        return rate.getRate(side, ladders.getPipOffset(side, leftAmount) * pipValue);
    }

    /** The value of one forward point, e.g. 0.0001 for tick size 4. */
    protected double getPointValue() {
        return Utilities.getDecimalValue(getForwardPointsTickSize());
    }

    protected Quote newQuote(QuoteCommonDetailsBuilder builder) {
        return new MockQuote(quotesDetails, builder.getDetails(), subscription, guard);
    }

    protected String getDate(Tenor tenor) {
        return FxApiUtilities.finDateToIso8601(FxApiUtilities.getTenorDate(getCurrencyPair(), tenor));
    }

    protected MarketSide getMarketSide(BuySell buySell, String ccyName) {
        return buySell.getMarketSide(Ccy.createCcy(ccyName), CcyPair.createCcyPair(getCurrencyPair()));
    }

    protected BuySell getBuySell(MarketSide side, String ccyName) {
        return BuySell.valueOf(side, Ccy.createCcy(ccyName), CcyPair.createCcyPair(getCurrencyPair()));
    }

    private boolean isLeft(String ccyName) {
        return getCurrencyPair().startsWith(ccyName);
    }

    /**
     * A new listener is handed the latest rate at once, so adding and removing one reads it.
     */
    protected BaseRate getCurrentBaseRate() {
        final BaseRate[] latest = { baseRate };
        final BaseRatesListener listener = new BaseRatesListener() {
            public void newBaseRate(BaseRate rate) {
                latest[0] = rate;
            }
        };
        final BaseRateGenerator generator =
            (BaseRateGenerator) Registry.getInstance().lookup("fxapi/mock/BaseRateGenerator");
        generator.addBaseRatesListener(getCurrencyPair(), listener);
        generator.removeBaseRatesListener(getCurrencyPair(), listener);
        return latest[0];
    }

    protected SpotLiquidity getCurrentLiquidity() {
        final Registry registry = Registry.getInstance();
        final ClientPK clientPK = ((UserAuthenticator) registry.lookup("UserAuthenticator")).getClientPK();
        return ((SpotLiquidityCalculator) registry.lookup("SpotLiquidityCalculator"))
            .getLiquidity(clientPK, CcyPair.createCcyPair(getCurrencyPair()));
    }
}
