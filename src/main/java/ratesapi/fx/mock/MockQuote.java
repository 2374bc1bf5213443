/*
 * Implements a tradable FX quote on top of two detail objects: one holds this quote's own values,
 * the other holds values shared by every quote in the stream. The rate and tenor getters read
 * those details, and the far-leg getters give an empty string or 0.0 when no far tenor is set.
 * Every trade entry point ends in one private trade method. That method classifies the product,
 * ends the owning subscription's stream unless the stream is RFDS, fills a trade request with a
 * bank price and hands it to the registry's trade booker. Equality and hashing rest only on the
 * quote id, which is computed once in the constructor.
 */
package ratesapi.fx.mock;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.RateType;
import com.db.fxit.fxplusimpl.exception.FormattedException;
import com.db.fxplus.exception.ExceptionType;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Stringifier;

import java.text.DecimalFormat;

import ratesapi.fx.FxApi;
import ratesapi.fx.Quote;
import ratesapi.fx.TradeResult;
import ratesapi.fx.common.FailedTradeResult;
import ratesapi.fx.common.FxApiUtilities;
import ratesapi.fx.common.QuoteCommonDetails;
import ratesapi.fx.common.QuotesCommonDetails;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.common.TradeGuard;
import ratesapi.fx.common.domain.TradeRequestParameter;
import ratesapi.fx.common.services.tradebooker.TradeBooker;
import ratesapi.fx.ext.XQuote;

/**
 * Each quote is uniquely identified by a quote id, which is essential
 * to tell quotes with the same parameters apart from each other.
 */
public class  MockQuote implements XQuote
{
   /**
    * Per-quote values: tenors, dates, rates, amounts, buy/sell side and tradability.
    */
   private final QuoteCommonDetails details;
   /**
    * Stream-wide values shared by the quotes: currency pair, the RFDS flag and the decimal places
    * used by toString.
    */
   private final QuotesCommonDetails quotesDetails;
   /**
    * Supplies the default client id for trades, and owns the stream that a trade ends.
    */
   private final MockSubscription subscription;

   /**
    * Passed unchanged into every trade request this quote builds.
    */
   private final TradeGuard guard;

   private final String id;

   MockQuote(
      final QuotesCommonDetails quotesDetails,
      final QuoteCommonDetails details,
      final MockSubscription subscription,
      final TradeGuard guard)
   {
      this.quotesDetails = quotesDetails;
      this.details       = details;
      this.subscription  = subscription;
      this.guard         = guard;
      // Computed once from both detail objects; equals and hashCode depend only on this value.
      this.id            = FxApiUtilities.createQuoteMemento(details, quotesDetails);
   }

   /**
    * The quote id is used to identify a quote in the current stream.
    * It is the quote memento created from the quote's details and the
    * common details of the quotes.
   */
   public String getId()
   {
      return id;
   }

   public boolean isSpot()
   {
      // The swap check comes first, so a quote with a far tenor is never spot, even when its near
      // tenor is spot.
      return !isSwap() && details.getNearTenor().isSpot();
   }

   public boolean isOutright()
   {
      // A single-leg quote whose near tenor is not spot, for example a one-month forward.
      return !isSwap() && !details.getNearTenor().isSpot();
   }

   public boolean isValid()
   {
      return details.isValid();
   }

   public boolean isSwap()
   {
      // Any far tenor other than UNSPECIFIED makes the quote a swap; this decides the product in
      // trade and in rejectNonTradable.
      return details.getFarTenor() != Tenor.UNSPECIFIED;
   }

   public String getBuySell()
   {
      return details.getBuySell().getName();
   }

   public boolean isTradable()
   {
      return details.isTradable();
   }

   public String getTradingCurrency()
   {
      return details.getTradingCurrency();
   }

   public String getSpotDate()
   {
      return details.getSpotDate();
   }

   public double getSpotRate()
   {
      return details.getSpotRate();
   }

   public String getNearTenor()
   {
      return details.getNearTenor().toString();
   }

   public String getNearDate()
   {
      return details.getNearDate();
   }

   public double getNearRate()
   {
      return details.getNearRate();
   }

   public double getNearForwardPoints()
   {
      return details.getNearForwardPoints();
   }

   public double getNearAmount()
   {
      return details.getNearAmount();
   }

   public String getFarTenor()
   {
      // Non-swap quotes return an empty string here rather than the text of UNSPECIFIED.
      if (details.getFarTenor() == Tenor.UNSPECIFIED)
      {
         return "";
      }
      return details.getFarTenor().toString();
   }

   public String getFarDate()
   {
      if (details.getFarTenor() == Tenor.UNSPECIFIED)
      {
         return "";
      }
      return details.getFarDate();
   }

   public double getFarRate()
   {
      if (details.getFarTenor() == Tenor.UNSPECIFIED)
      {
         return 0.0;
      }
      return details.getFarRate();
   }

   public double getFarLimit()
   {
      // Gives the same value as getFarAmount: the far amount for swaps and 0.0 otherwise; toString
      // prints it as farLimit with limit-currency decimals.
      if (details.getFarTenor() == Tenor.UNSPECIFIED)
      {
         return 0.0;
      }
      return details.getFarAmount();
   }

   public double getFarAmount()
   {
      if (details.getFarTenor() == Tenor.UNSPECIFIED)
      {
         return 0.0;
      }
      return details.getFarAmount();
   }

   public double getFarForwardPoints()
   {
      return details.getFarForwardPoints();
   }

   public double getSwapPoints()
   {
      if (details.getFarTenor() == Tenor.UNSPECIFIED)
      {
         return 0.0;
      }
      return details.getSwapPoints();
   }

   /** {@inheritDoc} */
   public TradeResult trade(final String clientTradeReference)
   {
      // Uses the default request type, and books on behalf of the subscription's client id through
      // the two-argument overload.
      return trade(clientTradeReference, "CLIENT_TRADE_REQUEST_TYPE");
   }

   public TradeResult trade(final String clientTradeReference, final String tradeType)
   {
      // The client id of the subscribing request becomes the party the trade is booked for.
      return trade(clientTradeReference, tradeType, subscription.getRequest().getClientId());
   }

   /** This method is called from both trade() and tradeOnBehalf() */
   private TradeResult trade(
         final String clientTradeReference,
         final String tradeType,
         final String onBehalfOf)
   {
      // A non-tradable quote is rejected before anything else happens, so the stream stays open
      // and nothing is booked.
      if (!isTradable())
      {
         return rejectNonTradable(clientTradeReference);
      }

      Product product;
      // Uses the same order as the isSpot, isOutright and isSwap checks; for example, a near tenor
      // of SPOT with a far tenor of 1M gives SWAP.
      if (isSpot())
      {
         product = Product.SPOT;
      }
      else if (isOutright())
      {
         product = Product.OUTRIGHT;
      }
      else
      {
         product = Product.SWAP;
      }

      // Terminate the rate stream after a trade has been issued, unless this
      // is an RFDS stream.
      if (!quotesDetails.isRfds())
      {
         // This runs before the booking call, so the stream is already ended even if booking then
         // fails.
         subscription.terminateStream();
      }

      // The pair comes from the stream-wide details, and the currency from this quote's trading
      // currency.
      CcyPair ccyPair = CcyPair.createCcyPair(quotesDetails.getCurrencyPair());
      Ccy ccy = Ccy.createCcy(getTradingCurrency());

      // The near-leg fields are set for every product; the far fields are added only for swaps
      // below.
      final TradeRequestParameter tradeRequestParameter = new TradeRequestParameter();
      tradeRequestParameter.setTradeType(tradeType);
      tradeRequestParameter.setAmount(getNearAmount());
      tradeRequestParameter.setBuySell(details.getBuySell());
      tradeRequestParameter.setClientTradeReference(clientTradeReference);
      tradeRequestParameter.setCurrency(ccy);
      tradeRequestParameter.setCurrencyPair(ccyPair);
      // Holds the subscription's client id for trade, or the caller's tradeFor value for
      // tradeOnBehalf.
      tradeRequestParameter.setOnBehalfOf(onBehalfOf);
      tradeRequestParameter.setSpotRate(getSpotRate());
      tradeRequestParameter.setProduct(product);
      tradeRequestParameter.setTenor(details.getNearTenor());
      tradeRequestParameter.setRate(getNearRate());
      // The rates sent are the quote's own values, marked as supplied by the server.
      tradeRequestParameter.setRateType(RateType.SERVER_SUPPLIED);
      tradeRequestParameter.setGuard(guard);

      if (isSwap())
      {
         tradeRequestParameter.setFarTenor(details.getFarTenor());
         tradeRequestParameter.setFarRate(getFarRate());
         tradeRequestParameter.setFarAmount(getFarAmount());
      }

      // createPrice reads product, tenors, currency, pair, spot rate and buy/sell from the
      // parameter, so it must run after all of them are set.
      tradeRequestParameter.setBankPrice(createPrice(tradeRequestParameter));

      // The booker is looked up by name on each trade, and its result is returned unchanged.
      return ((TradeBooker)Registry.getInstance().lookup("TradeBooker")).bookTrade(tradeRequestParameter);
   }

   private Price createPrice(final TradeRequestParameter parameter)
   {
      final Product product = parameter.getProduct();
      // Works out the market side from the buy/sell direction relative to the amount currency
      // within the pair; it is used only for the trader spot.
      final MarketSide marketSide =
         parameter.getBuySell().getMarketSide(parameter.getCurrency(), parameter.getCurrencyPair());

      final Price result = new Price();
      result.setProduct(product);
      result.setAmountCcy(parameter.getCurrency());
      result.setCcyPair(parameter.getCurrencyPair());

      // The spot leg shall always be present.
      final PriceLeg spotLeg = new PriceLeg();
      result.setSpotLeg(spotLeg);
      spotLeg.setTenor(Tenor.SPOT.getMnemonic());
      // Only the spot leg carries a rate; the other legs get just a tenor and an amount.
      spotLeg.setTraderSpot(parameter.getSpotRate(), marketSide);
      spotLeg.setAmount(getNearAmount());

      // A spot product gets only the spot leg, an outright adds one leg at the near tenor, and a
      // swap adds near and far legs. For example, SPOT near and 1M far give a spot leg, a near leg
      // at SPOT and a far leg at 1M.
      if (product == Product.OUTRIGHT)
      {
         final PriceLeg outrightLeg = new PriceLeg();
         result.setOutrightLeg(outrightLeg);
         outrightLeg.setTenor(parameter.getTenor().getMnemonic());
         outrightLeg.setAmount(getNearAmount());
      }
      else if (product == Product.SWAP)
      {
         final PriceLeg nearLeg = new PriceLeg();
         result.setNearSwapLeg(nearLeg);
         nearLeg.setTenor(parameter.getTenor().getMnemonic());
         nearLeg.setAmount(getNearAmount());

         final PriceLeg farLeg = new PriceLeg();
         result.setFarSwapLeg(farLeg);
         // The far tenor is set on the parameter only for swaps, and this branch is the only place
         // that reads it.
         farLeg.setTenor(parameter.getFarTenor().getMnemonic());
         farLeg.setAmount(getFarAmount());
      }

      return result;
   }

   private final TradeResult rejectNonTradable(final String clientTradeReference)
   {
      final Product product;
      // Uses the same classification as trade, so the rejection names the product that would have
      // been booked.
      if (isSpot())
      {
         product = Product.SPOT;
      }
      else if (isOutright())
      {
         product = Product.OUTRIGHT;
      }
      else
      {
         product = Product.SWAP;
      }

      final String currencyPair = quotesDetails.getCurrencyPair();
      // TRADE_REJECTED marks trading as disabled for the product, as in failedTrade.
      return new FailedTradeResult(
         FxApi.TRADE_REJECTED,
         currencyPair,
         product,
         new FormattedException(
            ExceptionType.BUSINESS_NORMAL,
            product.getName() + " Trading is currently not available."
            , TradeResult.TRADING_DISABLED,
            new String[] { product.getName() }), clientTradeReference);
   }

   /**
    * Builds a FailedTradeResult holding the given status, the stream's currency pair, the product
    * and the client reference; nothing is booked and the stream is not touched.
    */
   protected TradeResult failedTrade(
         final int status,
         final String clientTradeReference,
         final Product product)
   {
      final FormattedException ex;
      final String[] parameters;

      // TRADE_REJECTED means trading is disabled and the message is keyed by product. Any other
      // status is a booking failure with an unknown outcome, keyed by the client reference.
      if (status == FxApi.TRADE_REJECTED)
      {
         parameters = new String[] { product.toString() };
         ex  = new FormattedException(
            ExceptionType.BUSINESS_NORMAL,
            parameters[0] + " Trading is currently not available.",
            TradeResult.TRADING_DISABLED,
            parameters);
      }
      else
      {
         parameters = new String[] { clientTradeReference };
         ex  = new FormattedException(
            ExceptionType.BUSINESS_REQUIRES_ATTENTION,
            "Failure during booking of " + parameters[0] + ". Status unknown.",
            TradeResult.SYSTEM_ERROR, parameters);
      }

      return new FailedTradeResult(
            status,
            quotesDetails.getCurrencyPair(),
            product,
            ex, clientTradeReference);
   }

   public boolean equals(Object obj)
   {
      // Any Quote goes to the typed overload; null and objects that are not quotes give false,
      // because instanceof is false for them.
      if (obj instanceof Quote)
      {
         return equals((Quote)obj);
      }
      return false;
   }

   public boolean equals(Quote quote)
   {
      // A quote is equal only if it has the same id and exactly the same runtime class, so another
      // Quote type with the same id is not equal; hashCode uses the same id to match.
      return ((quote != null) &&
              id.equals(quote.getId()) &&
              (this.getClass() == quote.getClass()));
   }

   public int hashCode()
   {
      return id.hashCode();
   }

   public String toString()
   {
      DecimalFormat limitNf  = FxApiUtilities.placesFormat(
            quotesDetails.getLimitCurrencyDecimals());
      DecimalFormat forwardsNf = FxApiUtilities.placesFormat(
            quotesDetails.getForwardPointsDecimals());
      DecimalFormat spotNf = FxApiUtilities.placesFormat(
            quotesDetails.getSpotPriceDecimals());
      // Decimals come from the stream details: a leg whose tenor is spot is formatted with
      // spot-price decimals, and any other leg with outright-price decimals.
      DecimalFormat nearNf = details.getNearTenor().isSpot() ? spotNf :
         FxApiUtilities.placesFormat(quotesDetails.getOutrightPriceDecimals());
      DecimalFormat farNf = details.getFarTenor().isSpot() ? spotNf :
         FxApiUtilities.placesFormat(quotesDetails.getOutrightPriceDecimals());

      Stringifier stringifier = new Stringifier(this)
         .add("id",getId())
         .add("buySell",getBuySell())
         .add("tradable",isTradable())
         .add("spotDate",getSpotDate())
         .add("spotRate",spotNf.format(getSpotRate()))
         .add("nearTenor",getNearTenor())
         .add("nearDate",getNearDate())
         .add("nearRate",nearNf.format(getNearRate()));
         // Forward points are printed only when the near tenor is not spot.
         if (!details.getNearTenor().isSpot())
         {
            stringifier.add("nearForwardPoints",forwardsNf.format(getNearForwardPoints()));
         }
         // The far fields and swap points are printed only for swaps.
         if (details.getFarTenor() != Tenor.UNSPECIFIED)
         {
            stringifier.add("farTenor", getFarTenor())
               .add("farDate", getFarDate())
               .add("farRate", farNf.format(getFarRate()))
               .add("farLimit", limitNf.format(getFarLimit()));
            if (!details.getNearTenor().isSpot())
            {
               stringifier.add("farForwardPoints", forwardsNf.format(getFarForwardPoints()));
            }
            stringifier.add("swapPoints", forwardsNf.format(getSwapPoints()));
         }
         return stringifier.toString();
   }

   public TradeResult tradeOnBehalf(String clientTradeReference, String tradeFor)
   {
      // Uses the same default request type as trade, but books for tradeFor instead of the
      // subscription's client id.
      return trade(clientTradeReference, "CLIENT_TRADE_REQUEST_TYPE", tradeFor);
   }

   public TradeResult tradeWithComments(String clientTradeReference, String comments)
   {
      return trade(clientTradeReference);
   }
}
