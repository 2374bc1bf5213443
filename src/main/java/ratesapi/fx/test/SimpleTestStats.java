/*
 * Keeps seven counters behind one monitor. Each event method increments one counter under
 * synchronized, and format reads all of them under the same lock, so the line it returns is a
 * consistent snapshot even while other threads report events. toString puts the name in front of
 * that line.
 */
package ratesapi.fx.test;

import ratesapi.fx.FxApi;
import ratesapi.fx.Quotes;
import ratesapi.fx.TradeResult;

/**
 * Keeps the counts of one connection or one subscriber.
 */
public class SimpleTestStats implements TestStats {
    private final String name;
    private int subscriptionsStarted;
    private int subscriptionsFailed;
    private int subscriptionsEnded;
    private int quotes;
    private int tradesAccepted;
    private int tradesRejected;
    private int tradesUnknown;

    public SimpleTestStats(String name) {
        this.name = name;
    }

    public synchronized void subscriptionStarted() {
        subscriptionsStarted++;
    }

    public synchronized void subscriptionFailed() {
        subscriptionsFailed++;
    }

    public synchronized void subscriptionEnded() {
        subscriptionsEnded++;
    }

    public synchronized void quotesReceived(Quotes quotes) {
        this.quotes++;
    }

    /**
     * Any status other than TRADE_ACCEPTED or TRADE_REJECTED counts as unknown, so every trade
     * lands in exactly one of the three counters.
     */
    public synchronized void traded(TradeResult result) {
        if (result.getStatus() == FxApi.TRADE_ACCEPTED) {
            tradesAccepted++;
        }
        else if (result.getStatus() == FxApi.TRADE_REJECTED) {
            tradesRejected++;
        }
        else {
            tradesUnknown++;
        }
    }

    public synchronized String format() {
        return new StringBuffer()
            .append("subscriptions: ").append(subscriptionsStarted)
            .append(" started, ").append(subscriptionsFailed)
            .append(" failed, ").append(subscriptionsEnded)
            .append(" ended; quotes: ").append(quotes)
            .append("; trades: ").append(tradesAccepted)
            .append(" accepted, ").append(tradesRejected)
            .append(" rejected, ").append(tradesUnknown)
            .append(" unknown").toString();
    }

    /**
     * Not synchronized itself, but it calls the synchronized format, and name is final, so it
     * needs no lock.
     */
    public String toString() {
        return name + " " + format();
    }
}
