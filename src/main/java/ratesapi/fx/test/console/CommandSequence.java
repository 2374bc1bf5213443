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

}
