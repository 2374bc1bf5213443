package ratesapi.fx.test.console;

/**
 * A sequence of commands.
 */
public class CommandSequence implements Command {

    private final Command[] commands;

    public CommandSequence(Command[] commands) {
        this.commands = commands;
    }

    public void execute(FxApiConsole console) {
        // Commands run in array order; an exception from one skips all the rest.
        for (int i = 0; i < commands.length; ++i) {
            commands[i].execute(console);
        }
    }

    /**
     * As an onquotes body: quote and trade commands, also in nested sequences, run against the
     * onquotes subscriber, since the parser gives them no subscriber name there.
     */
    void execute(FxApiConsole console, Subscriber subscriber) {
        for (int i = 0; i < commands.length; ++i) {
            if (commands[i] instanceof SubscriberCommand) {
                ((SubscriberCommand)commands[i]).execute(console, subscriber);
            }
            else if (commands[i] instanceof CommandSequence) {
                ((CommandSequence)commands[i]).execute(console, subscriber);
            }
            else {
                commands[i].execute(console);
            }
        }
    }

}
