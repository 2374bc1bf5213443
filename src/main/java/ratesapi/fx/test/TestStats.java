package ratesapi.fx.test;

import ratesapi.fx.Quotes;
import ratesapi.fx.TradeResult;

/**
 * Counts what happens to subscriptions, quotes and trades, for the console's info command.
 */
public interface TestStats {
    void subscriptionStarted();

    void subscriptionFailed();

    void subscriptionEnded();

    void quotesReceived(Quotes quotes);

    void traded(TradeResult result);

    /**
     * @return the counts on one line.
     */
    String format();
}
