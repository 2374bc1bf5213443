/*
 * Handles a trade command by reusing one Trader per subscriber, creating it on first use, and
 * passing it to the subscriber to run.
 */
package ratesapi.fx.test.console;

import java.util.HashMap;
import java.util.Map;

public class TradeCommand extends SubscriberCommand {

    private final Quoter quoter;
    private final Map traderBySubscriber = new HashMap();

    public TradeCommand(String id, Quoter quoter) {
        super(id);
        this.quoter = quoter;
    }

    void execute(FxApiConsole console, Subscriber subscriber) {
        Trader trader;
        // Lookup and insert happen under one lock, so concurrent executions create at most one
        // Trader per subscriber.
        synchronized (traderBySubscriber) {
            trader = (Trader)traderBySubscriber.get(subscriber);
            if (trader == null) {
                trader = new Trader(quoter, subscriber);
                traderBySubscriber.put(subscriber, trader);
            }
        }
        subscriber.requestTrade(trader);
    }

}
