/*
 * Base for commands that act on one subscriber. execute(console) looks the subscriber up by id on
 * the current connection and calls the two-argument form, printing the message of any
 * ConsoleException.
 */
package ratesapi.fx.test.console;

abstract class SubscriberCommand implements Command {

	SubscriberCommand(String subId) {
		this.subscriberId = subId;
	}
	
	public void execute(FxApiConsole console) {
		try {
			execute(console, console.getCurrentConnection().getSubscriber(subscriberId));
		}
		catch (ConsoleException e) {
			System.out.println(e.getMessage());
		}
	}

	abstract void execute(FxApiConsole console, Subscriber subscriber);

	private final String subscriberId;

}
