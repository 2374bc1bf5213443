/*
 * Prints the console's command reference to standard output. It prints one usage line per command
 * through explainCommand, then a legend of the placeholder notations. The console argument is not
 * used. PADDING sets a fixed-width column, so every description starts at the same position.
 */
package ratesapi.fx.test.console;

class HelpCommand implements Command {
    /**
     * Its length is the width of the command column; a command this long or longer gets a line to
     * itself.
     */
    private static final String PADDING = "               ";
    public void execute(FxApiConsole console) {
        System.out.println("FX API Console Commands");
        explainCommand("{ <command> [command]* }", "A sequence of commands");
		explainCommand("connect <environment-name>;", "connects to an environment");
		explainCommand("custom [id:<subid>] [resub:<delay>] <ccypair> <buysell> <tenor> <ccy> <amount> [<clientid>];", "create a custom subscription");
		explainCommand("drop conn;", "destroys current connection (disconnects first if connected)");
		explainCommand("drop sub <subid>;", "destroys a subscriber");
		explainCommand("disconnect;", "disconnects the current connection");
		explainCommand("envs;", "lists the available environments");
		explainCommand("exit;", "exit console application");
		explainCommand("help;", "you're reading it");
		explainCommand("info;", "displays current status information");
		explainCommand("onquotes <regex> [times:<times>] <freq> command;", "runs <command> every <freq> quotes upto <times> for each <subid> matching <regex>");
		explainCommand("outright [id:<subid>] [resub:<delay>] <ccypair> [<clientid>];", "create an outright subscription");
		explainCommand("quit;", "exit console application");
		explainCommand("quote [<subid>] <buysell> <tenor> <ccy> (<amount>|<factor>);", "obtain a quote from a subscription");
		explainCommand("reconnect;", "reconnects current connection (disconnects first if connected)");
		explainCommand("repeat [times:<times>] <delay> command;", "repeats a command every <delay>ms upto <times> times");
		explainCommand("script <filename>;", "execute a script of commands");
		explainCommand("spot [id:<subid>] [resub:<delay>] <ccypair> [<clientid>];", "create a spot subscription");
		explainCommand("swap [id:<subid>] [resub:<delay>] <ccypair> [<clientid>];", "create a swap subscription");
		explainCommand("swapquote [<subid>] <buysell> <neartenor> <fartenor> <ccy> (<nearamount> <faramount>|<factor>);", "obtain a swap quote from a subscription");
		explainCommand("swaptrade [<subid>] <buysell> <neartenor> <fartenor> <ccy> (<nearamount> <faramount>|<factor>);", "obtain and trade a swap quote from a subscription");
		explainCommand("trade [<subid>] <buysell> <tenor> <ccy> (<amount>|<factor>);", "obtain and trade a quote from a subscription");
		// A blank line separates the command list from the legend of the placeholders used in the
		// usages above.
		System.out.println();
		System.out.println("<amount>  : N/Nk/Nm/Nb");
		System.out.println("<buysell> : B/S/BS (BS not valid for trading)");
		System.out.println("<ccy>     : L/R/XXX");
		System.out.println("<delay>   : N/Nms/Ns/Nm/Nh (default units are ms)");
		System.out.println("<factor>  : x:N (e.g. x:0.5)");
		System.out.println("<regex>   : See java.util.regex.Pattern docs (the regex should be quoted if necessary)");
		System.out.println("<subid>   : for quote, trade, swapquote and swaptrade must be specified unless");
		// This continues the previous line; its indent lines the text up under the text after the
		// colon.
		System.out.println("            on an onquotes command in which case it must not be.");
		System.out.println("Note that date tenors and tenors nW, nM or nY must be quoted.");
	}

	/**
	 * Writes one help entry, choosing between one and two lines by the command's length compared
	 * with PADDING.
	 */
	private void explainCommand(String command, String description) {
		// Long commands, such as the custom usage, print whole on their own line, with the
		// description on the next line indented by PADDING.
		if (command.length() >= PADDING.length()) {
			System.out.println(command);
			System.out.println(PADDING + description);
		}
		else {
			// A short command such as "envs;" is padded with spaces, then cut to PADDING's length,
			// so the description starts right after the column.
			System.out.println((command + PADDING).substring(0, PADDING.length()) + description);
		}
	}
}
