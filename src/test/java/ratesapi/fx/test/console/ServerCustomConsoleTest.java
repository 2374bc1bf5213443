/*
 * Creates a ConsoleLog before the console starts. It then opens custom and custom swap streams on
 * the server, quotes each through onquotes and trades on two of them. At the end it asserts that
 * the log's text has no Expected: line.
 */
package ratesapi.fx.test.console;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/**
 * The server mode's custom and custom swap subscriptions, typed at the console.
 */
public class ServerCustomConsoleTest {
    @Test
    public void customStreamsQuoteTradeAndEnd() throws Exception {
        ConsoleLog log = new ConsoleLog();
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        try {
            console.send("connect server; custom id:c1 EURUSD B SPOT EUR 1m; custom id:c2 GBPUSD S '1M' GBP 500k;"
                + " customswap id:cs1 EURUSD S '1W' '1M' EUR 1m 1m; custom id:c3 EURUSD B SPOT EUR 900m;");
            // c3 asks for 900m, and the creditLimitExceeded error is awaited before anything else
            // is sent.
            console.expect("\\[server.creditLimitExceeded\\]");
            console.send("onquotes 'c1' times:1 1 quote B SPOT EUR 1m;");
            console.expect("c1 SPOT [\\d.]+ \\+ \\(EUR1000000.00\\)");
            console.send("onquotes 'c2' times:1 1 quote S '1M' GBP 500k;");
            console.expect("c2 1M [\\d.]+ \\+ \\(GBP500000.00\\)");
            console.send("onquotes 'cs1' times:1 1 swapquote S '1W' '1M' EUR 1m 1m;");
            console.expect("cs1 1W:1M [\\d.]+:[\\d.]+ \\+ \\(EUR1000000.00:EUR1000000.00\\)");
            console.send("trade c1 B SPOT EUR 1m; swaptrade cs1 S '1W' '1M' EUR 1m 1m;");
            // The two results are not told apart, since neither pattern names a stream.
            console.expect("result: SuccessfulTradeResult\\[status=1");
            console.expect("result: SuccessfulTradeResult\\[status=1");
            // Passes once info shows both trades accepted and c1 and cs1 terminated. c2 is not
            // required to end.
            console.awaitInfo(new String[] {"trades: 2 accepted, 0 rejected", "c1 terminated", "cs1 terminated"});
            console.send("exit;");
            console.expect("bye");
            // The log's text is the failure message, so a failure shows what was written.
            assertFalse(log.written(), log.written().contains("Expected:"));
        } finally {
            console.destroy();
        }
    }
}
