/*
 * Runs a wrapped command against each subscriber whose id matches a regex, every frequency quotes,
 * up to times runs per subscriber. Execute stores the console on this object for the jobs to use,
 * then makes one OnQuotesJob per match. Each job registers itself with its subscriber when it is
 * built. It unregisters once it has been run times times.
 */
package ratesapi.fx.test.console;

public class OnQuotesCommand implements Command {

	public OnQuotesCommand(String regex, int times, int frequency, Command command) {
		this.regex = regex;
		this.times = times;
		this.frequency = frequency;
		this.command = command;
	}

	public void execute(FxApiConsole console) {
		try {
			this.console = console;
			Subscriber[] subs = console.getCurrentConnection().getSubscribers(regex);
			for (int i = 0; i < subs.length; i++) {
				// The job is not kept here: its constructor hands it to the subscriber's
				// registration, which stores it in the connection's monitor.
				new OnQuotesJob(subs[i]);
			}
		}
		catch (ConsoleException e) {
			System.out.println(e.getMessage());
		}
	}
	private class OnQuotesJob implements Runnable {
		
		private final Subscriber subscriber;
		private int done = 0;
		
		public OnQuotesJob(Subscriber subscriber) {
			this.subscriber = subscriber;
			subscriber.registerOnQuotesJob(frequency, this);
		}
		
		public void run() {
			try {
				if (done < times) {
					// A SubscriberCommand, also one in a sequence, runs against this subscriber
					// rather than looking one up by id.
					if (command instanceof SubscriberCommand) {
						((SubscriberCommand)command).execute(console, subscriber);
					}
					else if (command instanceof CommandSequence) {
						((CommandSequence)command).execute(console, subscriber);
					}
					else {
						command.execute(console);
					}
				}
			}
			finally {
				// done counts up in finally, so a run whose command throws still uses up one of
				// the times; with times 3, the third run unregisters.
				done++;
				if (done >= times) {
					subscriber.unregisterOnQuotesJob(this);
				}
			}
		}
	}
	
	private final String regex;
	private final int times;
	private final int frequency;
	private final Command command;
	private FxApiConsole console;
}
