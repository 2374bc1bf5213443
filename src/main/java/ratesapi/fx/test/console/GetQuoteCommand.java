/*
 * Prints and logs the latest quotes of one subscriber for a single-date request, using the Quoter
 * to pick which quote or quotes to show. A two-way quoter yields bid and ask side by side; any
 * other quoter yields one quote. The line is built with QuotesStringBuilder and prefixed by the
 * subscriber's console id and a space.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;

class GetQuoteCommand extends SubscriberCommand {
    private final Quoter quoter;
    private final Log log;

    GetQuoteCommand(String subscriberId, Quoter quoter) {
        super(subscriberId);
        this.quoter = quoter;
        this.log = LogFactory.getLog(getClass());
    }

    void execute(FxApiConsole console, Subscriber subscriber) {
        try {
            Quotes quotes = subscriber.getLatestQuotes();

            String quote;
            // Two-way layout, with placeholders: "id <prefix>T bR/aR bT/aT (bA/aA)", pairing bid
            // and ask near rate, tradable part and near amount; the tenor is taken from the bid
            // only.
            if (quoter.isTwoWayQuoter()) {
                Quote bid = quoter.getBid(quotes);
                Quote ask = quoter.getAsk(quotes);
                quote = new QuotesStringBuilder(quotes)
                    .append(bid.getNearTenor()).append(" ")
                    .appendNearRate(bid).append("/").appendNearRate(ask).append(" ")
                    .appendTradable(bid).append("/").appendTradable(ask).append(" ")
                    .append("(")
                    .appendNearAmount(bid).append("/").appendNearAmount(ask)
                    .append(")").toString();
            } else {
                // One-sided layout: "id <prefix>T R T (A)" built from the single quote the quoter
                // returns.
                Quote theQuote = quoter.getQuote(quotes);
                quote = new QuotesStringBuilder(quotes)
                    .append(theQuote.getNearTenor()).append(" ")
                    .appendNearRate(theQuote).append(" ").appendTradable(theQuote).append(" ")
                    .append("(").appendNearAmount(theQuote).append(")").toString();
            }
            String message = subscriber.getId() + " " + quote;
            System.out.println(message);
            log.info(message);
        } catch (ConsoleException e) {
            System.out.println(e.getMessage());
        } catch (FxApiException e) {
            System.out.println(e.getMessage());
            log.error("Error while getting quote", e);
        }
    }
}
