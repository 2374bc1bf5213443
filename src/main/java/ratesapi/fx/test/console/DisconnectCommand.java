/*
 * Console command that disconnects the current connection whatever its status; when no connection
 * exists, the error text is printed and logged instead.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

public class DisconnectCommand implements Command {
    private Log log = LogFactory.getLog(getClass());

    public void execute(FxApiConsole console) {
        try {
            console.getCurrentConnection().disconnect();
        } catch (ConsoleException e) {
            System.out.println(e.getMessage());
            log.error(e.getMessage());
        }
    }
}
