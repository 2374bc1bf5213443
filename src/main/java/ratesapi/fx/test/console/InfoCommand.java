/*
 * Prints the current connection's string form, or the message of any ConsoleException from getting
 * it.
 */
package ratesapi.fx.test.console;

public class InfoCommand implements Command {
    public void execute(FxApiConsole console) {
		try {
			Connection conn = console.getCurrentConnection();
			System.out.println(conn);
		}
        catch (ConsoleException e) {
            System.out.println(e.getMessage());
        }
	}
}
