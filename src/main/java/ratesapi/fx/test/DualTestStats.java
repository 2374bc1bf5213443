/*
 * Joins two TestStats behind one interface. Each event call goes to first and then to second, and
 * this class adds no locking of its own, so each target's own synchronisation applies. An
 * exception thrown by first stops the call before second sees the event.
 */
package ratesapi.fx.test;

import ratesapi.fx.Quotes;
import ratesapi.fx.TradeResult;

/**
 * Passes every count on to two stats, e.g. a subscriber's own and its connection's. format shows
 * the first only.
 */
public class DualTestStats implements TestStats {
    private final TestStats first;
    private final TestStats second;

    public DualTestStats(TestStats first, TestStats second) {
        this.first = first;
        this.second = second;
    }

    public void subscriptionStarted() {
        first.subscriptionStarted();
        second.subscriptionStarted();
    }

    public void subscriptionFailed() {
        first.subscriptionFailed();
        second.subscriptionFailed();
    }

    public void subscriptionEnded() {
        first.subscriptionEnded();
        second.subscriptionEnded();
    }

    public void quotesReceived(Quotes quotes) {
        first.quotesReceived(quotes);
        second.quotesReceived(quotes);
    }

    public void traded(TradeResult result) {
        first.traded(result);
        second.traded(result);
    }

    /**
     * The second's counts show only through its own format or toString.
     */
    public String format() {
        return first.format();
    }
}
