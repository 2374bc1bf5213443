/*
 * Drives the console as a separate process through the mock environment and checks its printed
 * replies in order. ConsoleProcess types semicolon-separated commands, and each expect consumes
 * output up to its match, so replies must arrive in the order expected. ConsoleLog captures only
 * what the log gains after it is created. The first test uses it to check that the mock run
 * started and stopped its services in nested order.
 */
package ratesapi.fx.test.console;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ConnectMockTest {
    @Test
    public void connectInfoDisconnectReconnectDropAndExit() throws Exception {
        // Created before the process starts, so its offset comes before anything this run writes
        // to the log.
        ConsoleLog log = new ConsoleLog();
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        try {
            console.send("connect nosuch;");
            console.expect("unknow environment nosuch");
            console.send("connect mock;");
            // The dots are escaped because expect takes a regular expression.
            console.expect("connecting to mock \\.\\.\\.");
            console.expect("connected to mock");
            console.send("info;");
            console.expect("mock connected subscriptions: 0 started, 0 failed, 0 ended; quotes: 0;");
            console.send("connect mock;");
            console.expect("A connection is already in existance");
            // Two commands on one line; their replies are matched one after the other.
            console.send("disconnect; info;");
            console.expect("disconnected");
            console.expect("mock disconnected subscriptions:");
            console.send("reconnect; info;");
            console.expect("connected to mock");
            console.expect("mock connected");
            console.send("drop conn; info;");
            console.expect("disconnected");
            console.expect("No connection exists");
            console.send("connect mock; exit;");
            console.expect("connected to mock");
            console.expect("bye");
            // exit disconnects before the process ends, and finish waits for that end.
            console.expect("disconnecting from mock \\.\\.\\.\\s+disconnected");
            console.finish();
        } finally {
            console.destroy();
        }
        String written = log.written();
        assertTrue(written, written.matches("(?s).*Starting fxapi/ClientNotifier.*Starting fxapi/mock/RateSubscriber"
                + ".*Stopping fxapi/mock/RateSubscriber.*Stopping fxapi/ClientNotifier.*"));
    }

    @Test
    public void unknownEnvironmentLeavesNoConnectionToReconnect() throws Exception {
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        console.send("connect nosuch; reconnect; info; connect mock; exit;");
        // finish returns the whole transcript, so it is matched at once; a '>' comes before each
        // reply in it.
        String output = console.finish();
        assertTrue(output, output.matches("(?s).*>unknow environment nosuch\\s+>No connection exists"
                + "\\s+>No connection exists\\s+>connecting to mock \\.\\.\\.\\s+connected to mock\\s+>bye.*"));
    }
}
