/*
 * Each test sends a connect to mock, opens streams by id and then checks the printed lines with
 * regexes. Those regexes fix amounts, ids and subscription counts but leave rate digits and quote
 * counts free. Every test ends with exit and bye, and calls destroy in finally.
 */
package ratesapi.fx.test.console;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mock mode's jobs from the console, as a user types them. Quotes are awaited with onquotes,
 * so no command depends on how fast the mock market moves.
 */
public class MockConsoleTest {
    /**
     * Opens one stream of each standard kind plus one custom stream, named s1, o1, w1 and c1 for
     * later commands. The tests append their own commands so each first send is a single line.
     */
    private static final String SUBSCRIBE = "connect mock; spot id:s1 EURUSD; outright id:o1 GBPUSD; "
        + "swap id:w1 USDJPY; custom id:c1 EURUSD B SPOT EUR 1m;";

    @Test
    public void subscriptionsQuoteUntilDroppedOrDisconnected() throws Exception {
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        try {
            // The quote on s1 sent right after subscribing is expected to report Quotes not
            // available, which is why every later quote goes through onquotes.
            console.send(SUBSCRIBE + " customswap id:cs1 EURUSD S '1W' '1M' EUR 1m 1m; quote s1 B SPOT L 1m;");
            console.expect("Quotes not available for s1");
            console.send("spot XXXYYY;");
            // An unknown pair must fail with the subscriptionFailed code. This is the one failure
            // counted by info later.
            console.expect("\\[fxapi.subscriptionFailed\\] SPOT subscription failed, ccyPair=XXXYYY");
            // custom streams first, as they end after a few quotes
            console.send("onquotes 'cs1' times:1 1 swapquote S '1W' '1M' EUR 1m 1m;");
            // A swap quote prints near and far rates joined by a colon, each with six decimals,
            // followed by both leg amounts.
            console.expect("cs1 1W:1M 1\\.\\d{6}:1\\.\\d{6} \\+ \\(EUR1000000\\.00:EUR1000000\\.00\\)");
            console.send("onquotes 's1' times:3 1 quote B SPOT L 1m;");
            // times:3 gives three separate s1 lines, and each one is awaited in turn.
            for (int i = 0; i < 3; i++) {
                console.expect("s1 SPOT 1\\.\\d{5} \\+ \\(EUR1000000\\.00\\)");
            }
            // a block body, a nested onquotes before a further quote: both quote s1
            console.send("onquotes 's1' times:1 1 { onquotes 's1' times:1 1 quote B SPOT L 1m; quote S SPOT L 1m; }");
            // The outer and the nested quote each print one s1 line, so two are awaited.
            for (int i = 0; i < 2; i++) {
                console.expect("s1 SPOT 1\\.\\d{5} \\+ \\(EUR1000000\\.00\\)");
            }
            console.send("onquotes 's1' times:1 1 quote BS SPOT R x:0.5;");
            // BS prints both sides, separated by slashes. With R the amounts are in USD, and their
            // digits are left free.
            console.expect("s1 SPOT 1\\.\\d{5}/1\\.\\d{5} \\+/\\+ \\(USD\\d+\\.00/USD\\d+\\.00\\)");
            console.send("onquotes 'o1' times:1 1 quote S '1M' L 500k;");
            console.expect("o1 1M 1\\.\\d{6} \\+ \\(GBP500000\\.00\\)");
            console.send("onquotes 'w1' times:1 1 swapquote B '1W' '1M' L 1m 1m;");
            // USDJPY rates are matched as three digits before the point and four after.
            console.expect("w1 1W:1M 1\\d\\d\\.\\d{4}:1\\d\\d\\.\\d{4} \\+ \\(USD1000000\\.00:USD1000000\\.00\\)");
            console.send("drop sub s1; info;");
            // The five started are s1, o1, w1, c1 and cs1, and the one failed is XXXYYY. The
            // started count stays at five even after s1 is dropped.
            console.expect("mock connected subscriptions: 5 started, 1 failed");
            // [1-9] requires at least one quote counted on o1.
            console.expect("o1 subscribed subscriptions: 1 started, 0 failed, 0 ended; quotes: [1-9]");
            console.send("disconnect; info;");
            // After disconnect, info lists the remaining streams as unsubscribed.
            console.expect("o1 unsubscribed");
            console.expect("c1 unsubscribed");
            console.send("exit;");
            console.expect("bye");
        } finally {
            console.destroy();
        }
    }

    @Test
    public void tradesBookOnEachKindOfStream() throws Exception {
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        try {
            // the custom stream first, as it ends after a few quotes
            console.send(SUBSCRIBE + " onquotes 'c1' times:1 1 trade B SPOT EUR 1m;");
            console.expect("c1 ClRef\\d+ result: SuccessfulTradeResult\\[status=1");
            console.send("onquotes 's1' times:1 1 trade B SPOT L 1m;");
            // On s1 the console prints the quote it trades on before the result.
            console.expect("s1 ClRef\\d+ trading: MockQuote");
            // Buying 1m with L fixes nearLeftAmount at 1000000.0, while the USD amount and the
            // rate vary.
            console.expect("s1 ClRef\\d+ result: SuccessfulTradeResult\\[status=1, currencyPair=EURUSD, "
                + "tradeId=MOCKTRADE-\\d+.*buySell=B, nearLeftAmount=1000000\\.0, nearRightAmount=\\d+\\.\\d+, nearRate=1\\.\\d+");
            console.send("onquotes 'o1' times:1 1 trade S '1M' R 250k;");
            // With R the 250k is the right amount, 250000.0.
            console.expect("o1 ClRef\\d+ result: SuccessfulTradeResult\\[status=1.*buySell=B, nearLeftAmount=[\\d.]+, nearRightAmount=250000\\.0");
            console.send("onquotes 'w1' times:1 1 swaptrade B '1W' '1M' L 1m 1m;");
            console.expect("w1 ClRef\\d+ result: SuccessfulTradeResult\\[status=1.*farLeftAmount=1000000\\.0");
            console.send("onquotes 's1' times:1 1 trade B SPOT L 20m;");
            // 20m is expected to be refused as non-tradable and to book nothing, which is why info
            // counts four trades rather than five.
            console.expect("s1 quote non-tradable: MockQuote");
            console.send("info;");
            console.expect("trades: 4 accepted, 0 rejected, 0 unknown");
            // By now c1 has ended: it shows as terminated, with one ended subscription and its one
            // trade.
            console.expect("c1 terminated subscriptions: 1 started, 0 failed, 1 ended; quotes: \\d+; trades: 1 accepted");
            console.send("exit;");
            console.expect("bye");
        } finally {
            console.destroy();
        }
    }

    @Test
    public void droppedSubscriberIsNotResubscribed() throws Exception {
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        try {
            // custom streams end after a few quotes; c1 is dropped while its resubscribe is due
            console.send("connect mock; custom id:c1 resub:3 s EURUSD B SPOT EUR 1m;");
            // Waits until c1 has a resubscribe pending, so the drop below lands while it is due.
            console.awaitInfo(new String[] {"c1 awaiting resubscribe"});
            console.send("drop sub c1; custom id:c2 resub:3 s EURUSD B SPOT EUR 1m;");
            // c2 resubscribes on the same timer as c1, and later
            String info = console.awaitInfo(new String[] {"c2 [a-z ]+ subscriptions: [2-9] started"});
            Matcher all = Pattern.compile("mock connected subscriptions: (\\d+) started").matcher(info);
            Matcher c2 = Pattern.compile("c2 [a-z ]+ subscriptions: (\\d+) started").matcher(info);
            assertTrue(info, all.find() && c2.find());
            // Every start beyond c2's must be c1's single first start. For example, if c2 started
            // 3 times the total must be 4; a resubscribe of c1 after the drop would make it 5.
            assertEquals(info, Integer.parseInt(c2.group(1)) + 1, Integer.parseInt(all.group(1)));
            console.send("exit;");
            console.expect("bye");
        } finally {
            console.destroy();
        }
    }
}
