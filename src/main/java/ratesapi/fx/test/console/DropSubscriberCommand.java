/*
 * Console command that unsubscribes and removes one subscriber of the current connection by its
 * case-insensitive id; a missing connection or unknown id only prints a message.
 */
package ratesapi.fx.test.console;

public class DropSubscriberCommand implements Command {
    private final String subscriberId;

    public DropSubscriberCommand(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void execute(FxApiConsole console) {
        try {
            console.getCurrentConnection().removeSubscriber(subscriberId);
        } catch (ConsoleException e) {
            System.out.println(e.getMessage());
        }
    }
}
