/*
 * Runs the standard streams against the server environment. connect sends the subscriptions and
 * waits until each stream has quoted, so the tests quote and trade by id without onquotes. Each
 * test then exits and calls destroy in finally.
 */
package ratesapi.fx.test.console;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/**
 * The server mode's standard subscriptions, quotes and trades, typed at the console.
 */
public class ServerConsoleTest {
    /**
     * The common start of a quote line: an optional token, the rate, the + sign and the opening
     * parenthesis. Each test completes it with the currency and amount.
     */
    private static final String QUOTE = "(\\S+ )?[\\d.]+ \\+ \\(";

    private static ConsoleProcess connect() throws Exception {
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        console.expect("Enter commands");
        console.send("connect server; spot id:s1 EURUSD; outright id:o1 GBPUSD; swap id:w1 USDJPY;");
        console.expect("connected to server");
        // Each pattern requires a nonzero quote count, so every stream has quoted before a test
        // sends quote or trade.
        console.awaitInfo(new String[] {
            "s1 subscribed subscriptions: 1 started, 0 failed, 0 ended; quotes: [1-9]",
            "o1 subscribed subscriptions: 1 started, 0 failed, 0 ended; quotes: [1-9]",
            "w1 subscribed subscriptions: 1 started, 0 failed, 0 ended; quotes: [1-9]"});
        return console;
    }

    @Test
    public void subscriptionsQuoteUntilDropped() throws Exception {
        ConsoleProcess console = connect();
        try {
            console.send("quote s1 B SPOT L 1m;");
            // With L, the amount is in EUR, the base currency.
            console.expect("s1 SPOT " + QUOTE + "EUR1000000.00\\)");
            console.send("quote o1 S '1M' L 500k;");
            console.expect("o1 1M " + QUOTE + "GBP500000.00\\)");
            console.send("swapquote w1 B '1W' '1M' L 1m 1m;");
            console.expect("w1 1W:1M [\\d.]+:[\\d.]+ \\+ \\(USD1000000.00:USD1000000.00\\)");
            // over the liquidity: a swap is all or nothing
            console.send("swapquote w1 B '1W' '1M' L 50m 50m;");
            // A minus sign and 0.00 on both legs is how the console shows a swap left unfilled.
            console.expect("w1 1W:1M \\S+ - \\(USD0.00:USD0.00\\)");
            console.send("drop sub s1; info;");
            // (?s) lets the lazy group run across lines up to w1's entry, so the returned text
            // covers the subscriber entries listed before it. None of them may be s1 after the
            // drop.
            String subscribers = console.expect("(?s)server connected subscriptions: (.*?)w1 subscribed");
            assertFalse(subscribers, subscribers.contains("s1 "));
            console.send("exit;");
            console.expect("bye");
        } finally {
            console.destroy();
        }
    }

    @Test
    public void tradesBookAndPassTheConsoleChecks() throws Exception {
        ConsoleProcess console = connect();
        try {
            console.send("trade s1 B SPOT L 1m;");
            // Only the status, the pair and a tradeId of T plus digits are checked.
            console.expect("s1 \\S+ result: SuccessfulTradeResult\\[status=1, currencyPair=EURUSD, tradeId=T\\d+");
            console.send("trade o1 S '1M' R 250k;");
            console.expect("o1 \\S+ result: SuccessfulTradeResult\\[status=1, currencyPair=GBPUSD, tradeId=T\\d+");
            console.send("swaptrade w1 B '1W' '1M' L 1m 1m;");
            console.expect("w1 \\S+ result: SuccessfulTradeResult\\[status=1, currencyPair=USDJPY, tradeId=T\\d+");
            console.send("info;");
            // Three accepted means one trade per stream, with no subscription failed or ended.
            console.expect("server connected subscriptions: 3 started, 0 failed, 0 ended; quotes: \\d+; trades: 3 accepted, 0 rejected");
            console.send("exit;");
            console.expect("bye");
        } finally {
            console.destroy();
        }
    }
}
