package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

/**
 * Connect command.
 */
public class ConnectCommand implements Command {

	private Log log = LogFactory.getLog(this.getClass());

    private final String environmentName;

    public ConnectCommand(String environmentName) {
        this.environmentName = environmentName;
    }

    public void execute(FxApiConsole console) {
        // Configuration runs before connect(). A ConsoleException from any step is printed and
        // logged, and the later steps are skipped, so an unknown environment creates no connection.
        try {
            Environment env = Environment.forName(environmentName);
            Connection conn = console.createConnection(environmentName);
            env.configure(conn);
            conn.connect();
        }
		catch(ConsoleException ex) {
			System.out.println(ex.getMessage());
			log.error(ex.getMessage());
		}
    }

}
