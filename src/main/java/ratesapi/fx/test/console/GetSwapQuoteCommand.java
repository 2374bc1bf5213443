/*
 * Like GetQuoteCommand but for swap requests: it prints and logs the latest quotes of one
 * subscriber with near and far legs together. Tenors, rates and amounts appear as near:far pairs,
 * while the tradable part is a single value per side. The Quoter decides whether a bid and an ask
 * or one quote is shown.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;

public class GetSwapQuoteCommand extends SubscriberCommand {
    private final Quoter quoter;
    private final Log log;

    GetSwapQuoteCommand(String subscriberId, Quoter quoter) {
        super(subscriberId);
        this.quoter = quoter;
        this.log = LogFactory.getLog(getClass());
    }

    void execute(FxApiConsole console, Subscriber subscriber) {
        try {
            Quotes quotes = subscriber.getLatestQuotes();

            String quote;
            // Two-way layout, with placeholders: "id <prefix>NT:FT bN:bF/aN:aF bT/aT
            // (bNA:bFA/aNA:aFA)"; both tenors are taken from the bid quote only.
            if (quoter.isTwoWayQuoter()) {
                Quote bid = quoter.getBid(quotes);
                Quote ask = quoter.getAsk(quotes);
                quote = new QuotesStringBuilder(quotes)
                    .append(bid.getNearTenor()).append(":").append(bid.getFarTenor()).append(" ")
                    .appendNearRate(bid).append(":").appendFarRate(bid)
                    .append("/")
                    .appendNearRate(ask).append(":").appendFarRate(ask).append(" ")
                    .appendTradable(bid)
                    .append("/").appendTradable(ask).append(" ")
                    .append("(")
                    .appendNearAmount(bid).append(":").appendFarAmount(bid)
                    .append("/").appendNearAmount(ask).append(":").appendFarAmount(ask)
                    .append(")").toString();
            } else {
                // One-sided layout: "id <prefix>NT:FT N:F T (NA:FA)" built from the single quote
                // the quoter returns.
                Quote theQuote = quoter.getQuote(quotes);
                quote = new QuotesStringBuilder(quotes)
                    .append(theQuote.getNearTenor()).append(":").append(theQuote.getFarTenor()).append(" ")
                    .appendNearRate(theQuote).append(":").appendFarRate(theQuote).append(" ")
                    .appendTradable(theQuote).append(" ")
                    .append("(")
                    .appendNearAmount(theQuote).append(":").appendFarAmount(theQuote)
                    .append(")").toString();
            }
            String message = subscriber.getId() + " " + quote;
            System.out.println(message);
            log.info(message);
        } catch (ConsoleException e) {
            System.out.println(e.getMessage());
        } catch (FxApiException e) {
            System.out.println(e.getMessage());
            log.error("Error while getting swap quote", e);
        }
    }
}
