/*
 * A Command whose execute does nothing and ignores the console.
 */
package ratesapi.fx.test.console;

public class NullCommand implements Command {
    public void execute(FxApiConsole console) {}
}
