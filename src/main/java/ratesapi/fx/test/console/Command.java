package ratesapi.fx.test.console;

/**
 * A command to be executed.
 */
interface Command {

    /**
     * Executes the command.  The <code>console</code> parameter enables the
     * command to interact with the console's current state.
     */
    void execute(FxApiConsole console);

}
