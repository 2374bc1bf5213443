/*
 * Creates a named subscriber on the current connection with the given strategy and subscribes it.
 * A ConsoleException from either step is printed.
 */
package ratesapi.fx.test.console;

public class SubscribeCommand implements Command {

    public SubscribeCommand(String id, SubscriberStrategy strategy, long resubscribeDelayMillis) {
        this.id = id;
        this.strategy = strategy;
        this.resubscribeDelayMillis = resubscribeDelayMillis;
    }

    public void execute(FxApiConsole console) {
        try {
            Subscriber subscriber = console.getCurrentConnection().createSubscriber(id, strategy);
            // A negative delay leaves resubscription off; 0 or more turns it on, with that many ms
            // between the server ending a subscription and the next attempt.
            if (resubscribeDelayMillis >= 0) {
                subscriber.setResubscribe(resubscribeDelayMillis);
            }
            subscriber.subscribe();
        }
        catch (ConsoleException e) {
            System.out.println(e.getMessage());
        }
    }

    private final String id;
    private final SubscriberStrategy strategy;
    private final long resubscribeDelayMillis;
}
