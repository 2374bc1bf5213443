/*
 * Performs one trade for a subscriber: it takes the subscriber's latest quotes, asks the quoter
 * for a quote, and trades it only if the quote is both valid and tradable. The trade result goes
 * back to the subscriber, and when the trade is accepted and still accepted after acknowledgement,
 * the filled rates, dates, amounts and side are checked against the quote. Progress is printed and
 * logged with the subscriber id as prefix. A ConsoleException is only printed, while an
 * FxApiException is printed and logged as an error.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import ratesapi.fx.FxApi;
import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;
import ratesapi.fx.TradeResult;
import ratesapi.fx.common.BuySell;

class Trader implements Runnable {

    /**
     * Seeded from the clock in milliseconds and shared by all traders, so each trade in a session
     * gets the next number.
     */
    private static long nextClientReferenceId = System.currentTimeMillis();
    private static final Log log = LogFactory.getLog(Trader.class);
    private final Quoter quoter;
    private final Subscriber subscriber;

    Trader(Quoter quoter, Subscriber subscriber) {
        this.quoter = quoter;
        this.subscriber = subscriber;
    }

    public void run() {
        try {
            Quotes quotes = subscriber.getLatestQuotes();

            Quote quote = quoter.getQuote(quotes);

            // Invalid or untradable quotes end the run without a trade or a client reference.
            if (!quote.isValid()) {
                displayAndLog("quote invalid: " + quote);
                return;
            }

            if (!quote.isTradable()) {
                displayAndLog("quote non-tradable: " + quote);
                return;
            }

            String clientRef = nextClientRef();

            displayAndLog(clientRef + " trading: " + quote);

            TradeResult result = quote.trade(clientRef);

            subscriber.traded(result);

            // TRADE_ACCEPTED is checked again after acknowledge, and the fill is validated only if
            // it still holds.
            if (result.getStatus() == FxApi.TRADE_ACCEPTED) {

                result.acknowledge();

                if (result.getStatus() == FxApi.TRADE_ACCEPTED) {

                    Validation.validate("nearRate", quote.getNearRate(), result.getNearRate(), result);
                    Validation.validate("nearDate", quote.getNearDate(), result.getNearValueDate(), result);

                    // The first three characters of the pair name the left currency; e.g. in
                    // EURUSD, trading EUR checks the left amounts, while trading USD checks the
                    // right amounts.
                    boolean leftCurrencyTraded = quote.getTradingCurrency().equals(quotes.getCurrencyPair().substring(0, 3));
                    if (leftCurrencyTraded) {
                        Validation.validate("nearAmount", quote.getNearAmount(), result.getNearLeftAmount(), result);
                        Validation.validate("buySell", quote.getBuySell(), result.getBuySell(), result);
                    } else {
                        Validation.validate("nearAmount", quote.getNearAmount(), result.getNearRightAmount(), result);
                        // When the right currency is traded, the result's side is expected to be
                        // the inverse of the quote's side.
                        Validation.validate("buySell", BuySell.valueOf(quote.getBuySell()).invert(), 
                                BuySell.valueOf(result.getBuySell()), result);
                    }

                    // The far leg is checked only for swap quotes.
                    if (quote.isSwap()) {

                        Validation.validate("farRate", quote.getFarRate(), result.getFarRate(), result);
                        Validation.validate("farDate", quote.getFarDate(), result.getFarValueDate(), result);

                        if (leftCurrencyTraded) {
                            Validation.validate("farAmount", quote.getFarAmount(), result.getFarLeftAmount(), result);
                        } else {
                            Validation.validate("farAmount", quote.getFarAmount(), result.getFarRightAmount(), result);
                        }

                        Validation.validate("swapPoints", quote.getSwapPoints(), result.getSwapPoints(), quote);
                    }
                }
            }

            // Reached for every trade, including rejected ones, so the outcome is always reported.
            displayAndLog(clientRef + " result: " + result.toString());

        } catch (ConsoleException e) {
            System.out.println(e.getMessage());
        } catch (FxApiException e) {
            System.out.println(e.getMessage());
            log.error("Error while trading", e);
        }

    }

    private void displayAndLog(String text) {
        String msg = subscriber.getId() + " " + text;
        System.out.println(msg);
        log.info(msg);
    }

    private String nextClientRef() {
        // With a seed of 1000 this yields ClRef1000, then ClRef1001.
        return "ClRef" + nextClientReferenceId++;
    }

}
