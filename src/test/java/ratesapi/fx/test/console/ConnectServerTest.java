/*
 * Checks the console's server environment. Connecting signs in and starts the heartbeater,
 * disconnecting stops it and logs out, and reconnecting signs in again. Dropping the connection
 * logs out before a mock connection starts its own heartbeater. Console replies are matched in
 * order, and the log assertions check event order in what the log gained since the test began.
 */
package ratesapi.fx.test.console;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ConnectServerTest {
    @Test
    public void connectSignsInHeartbeatsDisconnectLogsOutThenMockConnects() throws Exception {
        ConsoleLog log = new ConsoleLog();
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        try {
            console.send("connect server; info;");
            console.expect("connected to server");
            console.expect("server connected subscriptions:");
            // Heartbeats run on their own schedule, so the log is polled for up to a minute for
            // the first answer.
            String written = log.await("Heartbeat answered");
            assertTrue(written, written.matches("(?s).*Login of TESTUSER.*Starting fxapi/Heartbeater.*Heartbeat answered.*"));

            console.send("disconnect; info;");
            console.expect("disconnected");
            console.expect("server disconnected subscriptions:");
            assertTrue(log.written().matches("(?s).*Stopping fxapi/Heartbeater.*Logout of TESTUSER.*"));
            console.send("reconnect; info;");
            console.expect("connected to server");
            console.expect("server connected");
            assertTrue(log.written().matches("(?s).*Logout of TESTUSER.*Login of TESTUSER.*"));

            console.send("drop conn; connect mock; info;");
            console.expect("connected to mock");
            console.expect("mock connected");
            assertTrue(log.written().matches("(?s).*Logout of TESTUSER.*Starting fxapi/mock/Heartbeater.*"));
            console.send("exit;");
            console.finish();
        } finally {
            console.destroy();
        }
    }
}
