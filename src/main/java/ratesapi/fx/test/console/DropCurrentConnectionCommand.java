/*
 * Console command that disconnects the current connection unless it is already disconnected, then
 * removes it from the console so a new one can be created.
 */
package ratesapi.fx.test.console;

public class DropCurrentConnectionCommand implements Command {
    public void execute(FxApiConsole console) {
        try {
            Connection connection = console.getCurrentConnection();
            if (connection.isConnected()) {
                connection.disconnect();
            }
            console.destroy(connection);
        } catch (ConsoleException e) {
            System.out.println(e.getMessage());
        }
    }
}
