/*
 * Disconnects the current connection if it is connected, connects it again and resubscribes all
 * its subscribers. A ConsoleException from any step is printed and logged, and the later steps are
 * skipped.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

public class ReconnectCommand implements Command {
	private Log log = LogFactory.getLog(getClass());
	public void execute(FxApiConsole console) {
		try {
			Connection conn = console.getCurrentConnection();
			if (conn.isConnected()) {
				conn.disconnect();
			}
			conn.connect();
			conn.resubscribeAll();
		}
		catch (ConsoleException e) {
			System.out.println(e.getMessage());
			log.error(e.getMessage());
		}
	}
}
