/*
 * Answers rate queries for one rate subscription against the price snapshot it was built with.
 * Maximum tradable amounts come from the snapshot's spot and forward liquidity, converted into the
 * requested currency through a freshly priced core spot mid when that currency isn't the pair's
 * base. Regular subscriptions get laddered quotes: a new price is built for the requested amount
 * and tenor, takes the snapshot's settings, has its amounts trimmed to liquidity, and is then
 * priced, zero-checked and spread. Custom subscriptions accept only requests matching their fixed
 * terms and quote the snapshot itself. All quotes share this object's id and trade guard.
 */
package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.liquidity.FwdLiquidity;
import com.db.abfx.cash.common.service.fwdpricer.FwdPricer;
import com.db.abfx.cash.common.service.liquidity.FwdLiquidityUsage;
import com.db.abfx.cash.common.service.liquidity.SpotLiquidityUsage;
import com.db.abfx.cash.common.service.pricefactory.PriceFactory;
import com.db.abfx.cash.common.service.spotpricer.SpotPricer;
import com.db.abfx.cash.common.service.spread.FwdSalesSpreader;
import com.db.abfx.cash.common.service.spread.SpotSalesSpreader;
import com.db.abfx.cash.common.service.tenorcalculator.TenorCalculator;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Stringifier;
import com.db.tradingplus.common.util.Utilities;
import com.db.tradingplus.server.services.profiler.Profiler;

import java.math.BigDecimal;
import java.util.Date;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;
import ratesapi.fx.common.services.currencydatarepository.CurrencyDataRepository;
import ratesapi.fx.common.services.idgenerator.IdGenerator;
import ratesapi.fx.common.services.properties.FxApiProperties;

/**
 * Each request method parses its string arguments itself, so a bad value surfaces as a runtime
 * exception that getMaxTradable turns into 0.0 and the quote methods wrap into FxApiException.
 */
public class PriceQuotes implements Quotes
{
    private static final Log log = LogFactory.getLog(PriceQuotes.class);

    /**
     * The subscription that every request is checked against: its pair, product and client, and
     * when custom its fixed side, tenors, currency and amounts.
     */
    private RateSubscription rateSubscription;
    /**
     * Snapshot price: intervention quotes wrap it as is, laddered quotes copy its settings and
     * liquidity, and its tradability caps theirs.
     */
    private Price price;
    /**
     * Built once in the constructor and passed to every PriceQuote made here, so all quotes from
     * this object carry the same id.
     */
    private String id;
    /**
     * One guard per instance, handed to every quote this object creates.
     */
    private TradeGuard guard;

    public PriceQuotes(RateSubscription rateSubscription, Price price)
    {
        this.guard = new TradeGuard(this);
        this.rateSubscription = rateSubscription;
        this.price = price;
        // The id reads "Q-", the client id, the pair as its toString gives it, and the generator's
        // next id, joined by hyphens.
        final IdGenerator generator = (IdGenerator)Registry.getInstance().lookup("IdGenerator");
        this.id = new StringBuffer().append("Q-").append(rateSubscription.getClientPK().getClientId()).append("-").
                append(rateSubscription.getCcyPair()).append("-").append(generator.generateId()).toString();
    }

    @Override
    public String getCurrencyPair()
    {
        return this.rateSubscription.getCcyPair().getCode();
    }

    /**
     * Returns how much the request could trade in tradingCurrency, or 0.0 when that can't be
     * worked out.
     */
    @Override
    public double getMaxTradable(final String buySell, final String tenor, final String tradingCurrency)
    {
        // The timer is stopped in the finally block, so every exit, the 0.0 error return included,
        // is recorded under "Pricing" and "getMaxTradable".
        final Date startTimer = Profiler.getInstance().startTimer();
        try
        {
            final Ccy ccy = Ccy.createCcy(tradingCurrency);
            // Side and tenor are parsed before the custom branch, so an unknown buySell, tenor or
            // currency fails here for both kinds of subscription and ends as 0.0 in the catch.
            final MarketSide marketSide = BuySell.valueOf(buySell).getMarketSide(ccy, rateSubscription.getCcyPair());
            final Tenor tenorObj = Tenor.valueOf(tenor);
            // Custom subscriptions read no liquidity at all; their fixed amounts are the limit.
            if(rateSubscription.isCustom())
            {
                return getMaxTradableCustom(buySell, tenor, tradingCurrency);
            }
            // Spot liquidity is read on every non-custom path because the outright branch is
            // capped by it as well.
            final double spotLiquidityValue = price.getSpotLiquidity().getLiquidityAvailable(marketSide);
            boolean isSpot = tenorObj.isSpot();
            // A date tenor counts as spot when it equals the snapshot's spot value date, so such a
            // date takes the spot branch rather than the forward one.
            if (!isSpot && tenorObj.isDate())
            {
                isSpot = price.getSpotLeg().getValueDate().equals(tenorObj.getDate());
            }
            if(isSpot)
            {
                // NDF pairs report no spot capacity.
                if (price.getRateComponents().getPriceConfig().isNdf())
                    return 0.0;
                return this.convertLiquidityToAmountCurrency(price, spotLiquidityValue, price.getCcyPair(), ccy);
            }
            else
            {
                // Non-spot tenors are refused for spot subscriptions; the exception is caught
                // below and yields 0.0.
                if (rateSubscription.isSpot())
                    throw new IllegalArgumentException("Tenor " + tenor + "is not valid for spot subscription");

                double maxTradableAmount = 0.0;
                final FwdLiquidity fwdLiquidity = price.getFwdLiquidity();
                double fwdLiquidityValue;
                // Forward liquidity is looked up by date for date tenors and by mnemonic
                // otherwise, the same split setTenor uses when filling a leg.
                if (tenorObj.isDate())
                {
                    fwdLiquidityValue = fwdLiquidity.getLiquidityAvailable(marketSide, tenorObj.getDate());
                }
                else
                {
                    fwdLiquidityValue = fwdLiquidity.getLiquidityAvailable(marketSide, tenorObj.getMnemonic());
                }
                // A swap is limited by forward liquidity alone, while an outright needs both spot
                // and forward capacity, so the smaller is taken: spot 5,000,000 and forward
                // 3,000,000 give 3,000,000 before conversion.
                if (price.getProduct() == Product.SWAP)
                {
                    maxTradableAmount =
                            this.convertLiquidityToAmountCurrency(price, fwdLiquidityValue, price.getCcyPair(), ccy);
                }
                else
                {
                    maxTradableAmount =
                            this.convertLiquidityToAmountCurrency(price, Math.min(spotLiquidityValue, fwdLiquidityValue),
                                    price.getCcyPair(), ccy);
                }
                return maxTradableAmount;
            }
        }
        catch (RuntimeException re)
        {
            // Any runtime failure, the custom mismatch exceptions included, is logged with client,
            // pair, currency and tenor, and the caller sees 0.0 instead of an exception.
            log.error(new StringBuffer().append(
                "Can not calculate available liquidity for clientPk=").append(this.price.getClientPK()).
                    append(", ccyPair=").append(this.price.getCcyPair()).append(", ccy=").append(tradingCurrency).
                    append(", tenor=").append(tenor).append(": ").toString(), re);
            return 0.0;
        }
        finally
        {
            Profiler.getInstance().stopTimer("Pricing", "getMaxTradable", startTimer);
        }
    }

    /**
     * It takes into account that custom subscription can have only one tenor and one amount
     * and tradingCurrency.
     * @return
     *  rateSubscription.getAmount() if tenor is equal to a tenor of subscription
     *  rateSubscription.getFarAmount() if it's a swap subscription and tenor is equal to a farTenor of subscription.
     */
    private double getMaxTradableCustom(String buySell, String tenor, String tradingCurrency)
    {
        final Tenor tenorObj = Tenor.valueOf(tenor);
        boolean isSpot = tenorObj.isSpot();
        if (!isSpot && tenorObj.isDate())
        {
            isSpot = price.getSpotLeg().getValueDate().equals(tenorObj.getDate());
        }
        // Built once up front and thrown by whichever product branch finds the tenor unmatched.
        final IllegalArgumentException iae = new IllegalArgumentException("tenor doesn't match " +
                "custom subscription, tenor"+tenor+ " subscription tenor="+rateSubscription.getTenor());
        // BUY_AND_SELL subscriptions accept either side; any other side must match the request
        // exactly.
        if(rateSubscription.getBuySell() != BuySell.BUY_AND_SELL)
        {
            if(rateSubscription.getBuySell() != BuySell.valueOf(buySell))
                throw new IllegalArgumentException("buySell doesn't match " +
                        "custom subscription, buySell="+buySell+
                                " subscription buySell="+rateSubscription.getBuySell());
        }
        if(!rateSubscription.getTradingCurrency().equals(Ccy.createCcy(tradingCurrency)))
            throw new IllegalArgumentException("tradingCurrency doesn't match " +
                    "custom subscription, tradingCurrency="+tradingCurrency+
                            " subscription tradingCurrency="+rateSubscription.getTradingCurrency());

        // For SPOT the tenor must both fall on the spot date and equal the subscribed tenor;
        // OUTRIGHT only needs equality.
        if(rateSubscription.getProduct() == Product.SPOT)
        {
            if(!isSpot || !tenorObj.equals(rateSubscription.getTenor())) {
                throw iae;
            }
            return rateSubscription.getAmount();
        }
        else if(rateSubscription.getProduct() == Product.OUTRIGHT)
        {
            if(!tenorObj.equals(rateSubscription.getTenor()))
                throw iae;

            return rateSubscription.getAmount();
        }
        else if(rateSubscription.getProduct() == Product.SWAP)
        {
            // The near tenor is checked first, so if near and far tenors were equal the near
            // amount would be returned.
            if(tenorObj.equals(rateSubscription.getTenor()))
                return rateSubscription.getAmount();
            else if(tenorObj.equals(rateSubscription.getFarTenor()))
                return rateSubscription.getFarAmount();
            else
                throw iae;
        }
        else
            throw new IllegalArgumentException("Unknown product= " + rateSubscription.getProduct());
    }

    /**
     * Custom subscriptions must match side, tenor, currency and rounded amount and get the
     * snapshot itself; others get a laddered quote priced for the amount. Every runtime failure,
     * the SWAP refusal included, is rethrown as FxApiException with key "fxapi.quoteUnavailable"
     * and the four request values.
     */
    public Quote getQuote(String buySell, String tenor, String tradingCurrency, double amount) throws FxApiException
    {
        final Date startTimer = Profiler.getInstance().startTimer();
        try
        {
            // Rounding comes first so the custom amount check and the laddered price see the same
            // value; 1234.5678 with 2 decimals becomes 1234.57 (HALF_UP).
            amount = roundAmount(amount, tradingCurrency);
            // Parsed before the product check, so bad side or currency strings fail first; every
            // such failure ends in the catch.
            final MarketSide marketSide = BuySell.valueOf(buySell).getMarketSide(Ccy.createCcy(tradingCurrency), rateSubscription.getCcyPair());
            if (rateSubscription.getProduct() == Product.SWAP)
            {
                throw new RuntimeException("Quote is not available for SWAP subsription");
            }
            if(rateSubscription.isCustom())
            {
                if(rateSubscription.getBuySell() != BuySell.BUY_AND_SELL)
                {
                    if(rateSubscription.getBuySell() != BuySell.valueOf(buySell))
                        throw new IllegalArgumentException("buySell doesn't match " +
                                "custom subscription, buySell="+buySell+
                                        " subscription buySell="+rateSubscription.getBuySell());
                }
                if(!rateSubscription.getTenor().equals(Tenor.valueOf(tenor)))
                    throw new IllegalArgumentException("tenor doesn't match " +
                            "custom subscription, tenor"+tenor+ " subscription tenor="+rateSubscription.getTenor());
                if(!rateSubscription.getTradingCurrency().equals(Ccy.createCcy(tradingCurrency)))
                    throw new IllegalArgumentException("tradingCurrency doesn't match " +
                            "custom subscription, tradingCurrency="+tradingCurrency+
                                    " subscription tradingCurrency="+rateSubscription.getTradingCurrency());
                // Compared after rounding, through Utilities.equals on the two doubles.
                if(!Utilities.equals(rateSubscription.getAmount(), amount))
                    throw new IllegalArgumentException("amount doesn't match " +
                            "custom subscription, amount="+amount+ " subscription amount="+rateSubscription.getAmount());
                return createInterventionQuote(marketSide);
            }
            else
            {
                return createLadderedQuote(tenor, tradingCurrency, amount, marketSide, true);
            }
        }
        catch (final RuntimeException e)
        {
            // The same four values go into both the log text and the message arguments; once
            // rounding has succeeded, amount holds the rounded value.
            final String[] messageArguments =
                    {buySell, tradingCurrency, tenor, String.valueOf(amount)};
            final String logMessage = new StringBuffer().
                    append("Quote isn't available for ").append(messageArguments[0]).
                    append(", tradingCurrency=").append(messageArguments[1]).
                    append(", tenor=").append(messageArguments[2]).
                    append(", amount=").append(messageArguments[3]).toString();
            throw new FxApiException(logMessage,
                    "fxapi.quoteUnavailable", messageArguments, e);
        }
        finally
        {
            Profiler.getInstance().stopTimer("Pricing", "getQuote", startTimer);
        }
    }

    /**
     * Builds a fresh spot or outright price for the amount and runs it through the pricing
     * pipeline. copyCustomLiquidity decides whether the snapshot's spot and forward liquidity
     * replace what the factory set; getQuote passes true.
     */
    PriceQuote createLadderedQuote(String tenor, String tradingCurrency, double amount, MarketSide marketSide, boolean copyCustomLiquidity)
    {
        final PriceFactory priceFactory = (PriceFactory)Registry.getInstance().lookup("PriceFactory");
        final Product product = rateSubscription.getProduct();
        // isSpot here resolves the spot date through TenorCalculator rather than reading the
        // snapshot's spot leg as getMaxTradable does.
        if(product == Product.SPOT && !isSpot(tenor))
            throw new IllegalArgumentException("non-spot quote is not available from SPOT subscription");

        final Price ladderedPrice;
        if(isSpot(tenor))
        {
            ladderedPrice = priceFactory.createLadderedSpotPrice(rateSubscription.getCcyPair(), rateSubscription.getClientPK(), Ccy.createCcy(tradingCurrency), amount);
            // The tenor is set right after creation and before applySnapshot and validatePrice, so
            // validation sees the requested date or mnemonic.
            setTenor(ladderedPrice.getSpotLeg(), tenor);
        }
        else
        {
            ladderedPrice = priceFactory.createLadderedOutrightPrice(rateSubscription.getCcyPair(), rateSubscription.getClientPK(), Ccy.createCcy(tradingCurrency), amount);
            setTenor(ladderedPrice.getOutrightLeg(), tenor);
        }

        // Snapshot settings are copied before validation and pricing so both work with the
        // subscription's rounding, tick sizes and rate components.
        applySnapshot(ladderedPrice, copyCustomLiquidity);
        priceFactory.validatePrice(ladderedPrice);
        return createLadderedQuote(ladderedPrice, marketSide);
    }

    /**
     * Swap counterpart of the method above: the same steps, with the near and far legs each given
     * their own tenor.
     */
    PriceQuote createLadderedQuote(String nearTenor, String farTenor, String tradingCurrency, double nearAmount, double farAmount,
                              MarketSide marketSide, boolean copyCustomLiquidity)
    {
        final PriceFactory priceFactory = (PriceFactory)Registry.getInstance().lookup("PriceFactory");
        final Price ladderedPrice = priceFactory.createLadderedSwapPrice(rateSubscription.getCcyPair(),
                rateSubscription.getClientPK(), Ccy.createCcy(tradingCurrency), nearAmount, farAmount);

        setTenor(ladderedPrice.getNearSwapLeg(), nearTenor);
        setTenor(ladderedPrice.getFarSwapLeg(), farTenor);

        applySnapshot(ladderedPrice, copyCustomLiquidity);
        priceFactory.validatePrice(ladderedPrice);
        return createLadderedQuote(ladderedPrice, marketSide);
    }

    private double roundAmount(double amount, String tradingCurrency)
    {
        // Uses HALF_UP at the currency's decimal count taken from CurrencyDataRepository.
        return new BigDecimal(amount).setScale(getCurrencyDecimals(tradingCurrency), BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private void applySnapshot(final Price dstPrice, boolean copyCustomLiquidity)
    {
        // Validity and its reason are always copied; when the snapshot is invalid the copy stops
        // here, and adjustAmounts and ensureZeroAmountIsUntradable then skip the laddered price
        // too.
        dstPrice.setValid(price.isValid());
        dstPrice.setInvalidityReason(price.getInvalidityReason());

        if(!dstPrice.isValid())
            return;

        dstPrice.setFwdPointsDecimals(price.getFwdPointsDecimals());
        dstPrice.setFwdTickSize(price.getFwdTickSize());
        // The flag controls only liquidity, and spot and forward liquidity follow it together.
        if(copyCustomLiquidity)
            dstPrice.setFwdLiquidity(price.getFwdLiquidity());
        dstPrice.setQuoteSet(price.getQuoteSet());
        dstPrice.setRateComponents(price.getRateComponents());
        dstPrice.setSalesExtraDecimals(price.getSalesExtraDecimals());
        if(copyCustomLiquidity)
            dstPrice.setSpotLiquidity(price.getSpotLiquidity());
        dstPrice.setSpotRounding(price.getSpotRounding());
        dstPrice.setSpotTicksize(price.getSpotTicksize());
        dstPrice.setTraderSpotDecimals(price.getTraderSpotDecimals());
        dstPrice.setWlcExtraDecimals(price.getWlcExtraDecimals());
        dstPrice.setWlcSpreadApplied(price.isWlcSpreadApplied());
    }

    private void setTenor(PriceLeg leg, String tenor)
    {
        final Tenor tenorObj = Tenor.valueOf(tenor);
        // Date tenors set the leg's value date; named tenors set its tenor mnemonic instead.
        if(tenorObj.isDate())
        {
            leg.setValueDate(tenorObj.getDate());
        }
        else
        {
            leg.setTenor(tenorObj.getMnemonic());
        }
    }

    private boolean isSpot(String tenor)
    {
        final TenorCalculator tenorCalculator = (TenorCalculator)Registry.getInstance().lookup("TenorCalculator");
        // The spot date is resolved for the subscription's pair on every call; a date tenor counts
        // as spot only when it equals that date, a named tenor only when Tenor reports it as spot.
        final FinDate spotDate = tenorCalculator.resolveTenor(rateSubscription.getCcyPair(), Tenor.SPOT.getMnemonic());
        final Tenor tenorObj = Tenor.valueOf(tenor);
        if(tenorObj.isDate())
        {
            return tenorObj.getDate().equals(spotDate);
        }
        else
        {
            return tenorObj.isSpot();
        }
    }

    /**
     * Refuses custom subscriptions and snapshots whose product isn't SPOT or OUTRIGHT, then
     * delegates to getQuote and sets the client rate on the returned quote; the cast holds because
     * getQuote only returns PriceQuote instances.
     */
    public Quote getClientQuote(String buySell, String tenor, String tradingCurrency, double amount, double clientRate) throws FxApiException
    {
        if(rateSubscription.isCustom())
        {
            final String[] messageArguments = {buySell, tradingCurrency, tenor, String.valueOf(amount)};
            throw new FxApiException("Client quote is not available for custom subscriptions",
                    "fxapi.quoteUnavailable", messageArguments);
        }
        if(!(price.getProduct() == Product.SPOT || price.getProduct() == Product.OUTRIGHT))
        {
            final String[] messageArguments = {buySell, tradingCurrency, tenor, String.valueOf(amount)};
            final String logMessage = "Client quote is not available for product="+ price.getProduct();
            throw new FxApiException(logMessage,
                    "fxapi.quoteUnavailable", messageArguments);
        }
        final PriceQuote quote = (PriceQuote)getQuote(buySell, tenor, tradingCurrency, amount);
        quote.setClientRate(clientRate);
        return quote;
    }

    /**
     * Quotes a swap for SWAP subscriptions only, with both amounts rounded to the currency's
     * decimals first. Custom subscriptions must match side, both tenors, currency and both
     * amounts, and their snapshot quote is refused when its near date is not before its far date.
     * Runtime failures become FxApiException with key "fxapi.swapQuoteUnavailable".
     */
    public Quote getSwapQuote(String buySell, String nearTenor, String farTenor, String tradingCurrency, double nearAmount,
                               double farAmount) throws FxApiException
    {
        final Date startTimer = Profiler.getInstance().startTimer();
        try
        {
            nearAmount = roundAmount(nearAmount, tradingCurrency);
            farAmount = roundAmount(farAmount, tradingCurrency);
            final MarketSide marketSide = BuySell.valueOf(buySell).getMarketSide(Ccy.createCcy(tradingCurrency), rateSubscription.getCcyPair());
            if (rateSubscription.getProduct() != Product.SWAP)
            {
                throw new RuntimeException("Swap quote is only available for SWAP subscription");
            }
            if(rateSubscription.isCustom())
            {
                if(rateSubscription.getBuySell() != BuySell.BUY_AND_SELL)
                {
                    if(rateSubscription.getBuySell() != BuySell.valueOf(buySell))
                        throw new IllegalArgumentException("buySell doesn't match " +
                                "custom subscription, buySell="+buySell+
                                        " subscription buySell="+rateSubscription.getBuySell());
                }
                if(!rateSubscription.getTenor().equals(Tenor.valueOf(nearTenor)))
                    throw new IllegalArgumentException("nearTenor doesn't match " +
                            "custom subscription, nearTenor"+nearTenor+ " subscription tenor="+rateSubscription.getTenor());
                if(!rateSubscription.getFarTenor().equals(Tenor.valueOf(farTenor)))
                    throw new IllegalArgumentException("farTenor doesn't match " +
                            "custom subscription, farTenor"+farTenor+ " subscription farTenor="+rateSubscription.getFarTenor());
                if(!rateSubscription.getTradingCurrency().equals(Ccy.createCcy(tradingCurrency)))
                    throw new IllegalArgumentException("tradingCurrency doesn't match " +
                            "custom subscription, tradingCurrency="+tradingCurrency+
                                    " subscription tradingCurrency="+rateSubscription.getTradingCurrency());
                if(!Utilities.equals(rateSubscription.getAmount(), nearAmount))
                    throw new IllegalArgumentException("nearAmount doesn't match " +
                            "custom subscription, amount="+nearAmount+ " subscription amount="+rateSubscription.getAmount());
                if(!Utilities.equals(rateSubscription.getFarAmount(), farAmount))
                    throw new IllegalArgumentException("farAmount doesn't match " +
                            "custom subscription, farAmount="+farAmount+ " subscription farAmount="+rateSubscription.getFarAmount());

                final PriceQuote quote = createInterventionQuote(marketSide);
                // This date-order check runs only on the custom path, against the snapshot's own
                // dates.
                if(quote.isNearDateNotBeforeFar())
                {
                    final String logMessage = "Near date (" + quote.getNearDate() + ") must be before the far date("+quote.getFarDate()+")," +
                            " call arguments: buySell=" + buySell + ", tradingCurrency=" + tradingCurrency +
                            ", nearTenor=" + nearTenor + ", farTenor=" + farTenor + ", nearAmount=" + String.valueOf(nearAmount) +
                            ", farAmount=" + String.valueOf(farAmount);
                    // No message arguments are passed with this key.
                    throw new FxApiException(logMessage, "server.nearDateBeforeFarDate", new String[0]);
                }
                return quote;
            }
            else
            {
                return createLadderedQuote(nearTenor, farTenor, tradingCurrency, nearAmount, farAmount, marketSide, true);
            }

        }
        catch (final RuntimeException e)
        {
            // Six values, near before far, used for both the log text and the exception arguments.
            final String[] messageArguments = {buySell, tradingCurrency, nearTenor, farTenor, String.valueOf(nearAmount),
                String.valueOf(farAmount)};
            final String logMessage = new StringBuffer().append("Swap quote isn't available for ").append(messageArguments[0]).
                    append(", tradingCurrency=").append(messageArguments[1]).
                    append(", nearTenor=").append(messageArguments[2]).
                    append(", farTenor=").append(messageArguments[3]).
                    append(", nearAmount=").append(messageArguments[4]).
                    append(", farAmount=").append(messageArguments[5]).toString();
            throw new FxApiException(logMessage,"fxapi.swapQuoteUnavailable", messageArguments, e);
        }
        finally
        {
            Profiler.getInstance().stopTimer("Pricing", "getSwapQuote", startTimer);
        }
    }

    /**
     * The order matters: amounts are trimmed to liquidity before the spot and forward pricers run,
     * so the pricers see the trimmed size; the zero check follows pricing so a size trimmed to
     * nothing is marked untradable; sales spreads come last. A side that is untradable on the
     * snapshot stays untradable on the laddered price.
     */
    private PriceQuote createLadderedQuote(final Price ladderedPrice, final MarketSide marketSide)
    {
        adjustAmounts(ladderedPrice, marketSide);
        final SpotPricer spotPricer = (SpotPricer)Registry.getInstance().lookup("SpotPricer");
        spotPricer.price(ladderedPrice);
        final FwdPricer fwdPricer = (FwdPricer)Registry.getInstance().lookup("FwdPricer");
        fwdPricer.price(ladderedPrice);
        ensureZeroAmountIsUntradable(ladderedPrice, marketSide);
        final SpotSalesSpreader spotSalesSpreader = (SpotSalesSpreader)Registry.getInstance().lookup("SpotSalesSpreader");
        spotSalesSpreader.applySpotSalesSpread(ladderedPrice);
        final FwdSalesSpreader fwdSalesSpreader = (FwdSalesSpreader)Registry.getInstance().lookup("FwdSalesSpreader");
        fwdSalesSpreader.applyFwdSalesSpread(ladderedPrice);
        if(!price.isTradable(marketSide))
            ladderedPrice.setTradable(false, marketSide);
        return new PriceQuote(ladderedPrice, marketSide, guard, rateSubscription, id);
    }

    /**
     * The parameter price shadows the snapshot field, so every read below is of the laddered
     * price.
     */
    private void adjustAmounts(final Price price, final MarketSide marketSide)
    {
        // Looked up before the validity check, so the lookup happens even for invalid prices.
        final FxApiProperties fxProperties = (FxApiProperties)Registry.getInstance().lookup("fxapi/FxApiProperties");
        if(!price.isValid())
            return;
        // Spot liquidity on the requested side, used alone for SPOT and as one of two caps for
        // OUTRIGHT.
        final double liquidity = price.getSpotLiquidity().getLiquidityAvailable(marketSide);
        if (price.getProduct() == Product.SPOT)
        {
            final double spotLiquidityInAmountCcy =
                    convertLiquidityToAmountCurrency(price, liquidity, price.getCcyPair(), price.getAmountCcy());

            // A spot leg of 5,000,000 against 3,000,000 of liquidity in the amount currency
            // becomes 3,000,000 when partial quotes are allowed and 0.0 otherwise; amounts within
            // liquidity are left unchanged.
            if (price.getSpotLeg().getAmount() > spotLiquidityInAmountCcy)
            {
                final double amount = fxProperties.isAllowPartialQuotes() ? spotLiquidityInAmountCcy : 0.0;
                price.getSpotLeg().setAmount(amount);
            }
        }
        else if (price.getProduct() == Product.OUTRIGHT)
        {
            final double fwdLiquidity = price.getFwdLiquidity().getLiquidityAvailable(
                    marketSide, price.getOutrightLeg().getValueDate());
            final double outrightLiquidityInAmountCcy =
                    convertLiquidityToAmountCurrency(price, Math.min(liquidity, fwdLiquidity), price.getCcyPair(), price.getAmountCcy());

            if (price.getOutrightLeg().getAmount() > outrightLiquidityInAmountCcy)
            {
                final double scaledAmount = fxProperties.isAllowPartialQuotes() ? outrightLiquidityInAmountCcy : 0.0;
                // The spot and outright legs both take the trimmed amount, so they stay equal.
                price.getSpotLeg().setAmount(scaledAmount);
                price.getOutrightLeg().setAmount(scaledAmount);
            }
        }
        else //Product.SWAP
        {
            // No partial size is computed for swaps: if either usage service refuses, the spot,
            // near and far legs all drop to 0.0.
            final SpotLiquidityUsage spotLiquidityUsage = (SpotLiquidityUsage)Registry.getInstance().lookup("SpotLiquidityUsage");
            final FwdLiquidityUsage fwdLiquidityUsage = (FwdLiquidityUsage)Registry.getInstance().lookup("FwdLiquidityUsage");

            if(!fwdLiquidityUsage.canUseLiquidity(price, marketSide) || !spotLiquidityUsage.canUseLiquidity(price, marketSide))
            {
                price.getSpotLeg().setAmount(0.0);
                price.getNearSwapLeg().setAmount(0.0);
                price.getFarSwapLeg().setAmount(0.0);
            }
        }
    }

    /**
     * Liquidity is handled as base-currency units: with a base amount currency it is returned
     * unchanged, otherwise it is multiplied by a freshly priced core spot mid and rounded down to
     * the amount currency's decimals, so 1,000,000 at mid 1.2345 with 2 decimals gives
     * 1,234,500.00. Rounding down keeps the result from exceeding the liquidity.
     */
    private double convertLiquidityToAmountCurrency(final Price price, final double liquidity,
                                                   final CcyPair ccyPair, final Ccy amountCcy)
    {
        if (ccyPair.getBaseCcy().equals(amountCcy))
            return liquidity;

        final PriceFactory priceFactory = (PriceFactory)Registry.getInstance().lookup("PriceFactory");
        // A new core price is built, validated and priced on each call, apart from the snapshot.
        final Price corePrice = priceFactory.createCoreSpotPrice(price.getCcyPair(), price.getClientPK());
        priceFactory.validatePrice(corePrice);
        final SpotPricer spotPricer = (SpotPricer)Registry.getInstance().lookup("SpotPricer");
        spotPricer.price(corePrice);
        final double spotPrice = corePrice.getSpotLeg().getMidSpot();
        return Utilities.roundDown(liquidity*spotPrice, currencyDecimals(amountCcy.getCode()));
    }

    /**
     * Swaps use the smaller of the two legs; the amount is floored to the amount currency's
     * decimals and a zero result makes the side untradable, so 0.004 with 2 decimals floors to
     * 0.00 and fails. Invalid prices are left alone.
     */
    private void ensureZeroAmountIsUntradable(final Price price, final MarketSide marketSide)
    {
        if(!price.isValid())
            return;
        // Stays 0.0 for any other product, which would mark the side untradable.
        double amount = 0.0;
        if (price.getProduct() == Product.SPOT)
        {
            amount = price.getSpotLeg().getAmount();
        }
        else if (price.getProduct() == Product.OUTRIGHT)
        {
            amount = price.getOutrightLeg().getAmount();
        }
        else if (price.getProduct() == Product.SWAP)
        {
            amount = Math.min(price.getNearSwapLeg().getAmount(), price.getFarSwapLeg().getAmount());
        }

        if (new BigDecimal(amount).
                setScale(price.getAmountDecimals(price.getAmountCcy()), BigDecimal.ROUND_FLOOR).signum() == 0)
            price.setTradable(false, marketSide);
    }

    /**
     * Wraps the snapshot itself without repricing, so every custom quote from this object shares
     * one Price instance, id and guard.
     */
    private PriceQuote createInterventionQuote(final MarketSide marketSide)
    {
        return new PriceQuote(price, marketSide, guard, rateSubscription, id);
    }

    @Override
    public String getSubscriptionId()
    {
        return rateSubscription.getId();
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public int getCurrencyDecimals(String currencyCode)
    {
        // Decimal counts come from CurrencyDataRepository, looked up from the registry on every
        // call.
        return currencyDecimals(currencyCode);
    }

    private static int currencyDecimals(String tradingCurrency)
    {
        final CurrencyDataRepository currencyDataRepository = (CurrencyDataRepository)Registry.getInstance().lookup("CurrencyDataRepository");
        return currencyDataRepository.getCurrencyDecimals(Ccy.createCcy(tradingCurrency));
    }

    @Override
    public int getForwardPointsDecimals()
    {
        return price.getFwdPointsDecimals();
    }

    @Override
    public int getForwardPointsTickSize()
    {
        return price.getFwdTickSize();
    }

    @Override
    public int getOutrightPriceDecimals()
    {
        return price.getOutrightPriceDecimals();
    }

    @Override
    public int getSpotPriceDecimals()
    {
        return price.getSpotDecimals();
    }

    @Override
    public int getSpotTickSize()
    {
        return price.getSpotTicksize();
    }

    public String getQuoteSetId()
    {
        // Gives an empty string when there is no snapshot or no quote set.
        return (price != null && price.getQuoteSet() != null) ? price.getQuoteSet().getId() : "";
    }

    public String getSpotReflexId()
    {
        // Unlike getQuoteSetId, a missing snapshot is refused here.
        if(price == null)
            throw new RuntimeException("price == null");
        return new ReflexIdBuilder().buildId(price.getRateComponents());
    }

    /**
     * Reads decimals and tick sizes through the snapshot, so it needs a non-null price even though
     * getQuoteSetId tolerates null.
     */
    public String toString()
    {
        final Stringifier stringifier = new Stringifier(this);
        stringifier.add("id", id);
        stringifier.add("subscriptionId", getSubscriptionId());
        stringifier.add("quoteSetId", getQuoteSetId());
        stringifier.add("spotPriceDecimals", getSpotPriceDecimals());
        stringifier.add("spotTicksize", getSpotTickSize());
        stringifier.add("fwdPointsDecimals", getForwardPointsDecimals());
        stringifier.add("fwdPointsTickSize", getForwardPointsTickSize());
        stringifier.add("outrightPriceDecimals", getOutrightPriceDecimals());
        stringifier.add("guard", guard);
        stringifier.add("type", rateSubscription.isCustom() ? "custom" : "regular");
        return stringifier.toString();
    }
}
