/*
 * Runs a file of console commands. It parses the whole file with CommandParser first, then
 * executes the commands in order as one CommandSequence, so if parsing throws, none of them run.
 * An unreadable file prints a message and returns. Any other exception is printed by its message.
 * The reader is closed whether or not an error occurs.
 */
package ratesapi.fx.test.console;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ScriptCommand implements Command {
    public ScriptCommand(String filename) {
		this.filename = filename;
	}
    public void execute(FxApiConsole console) {
		File script = new File(filename);
		// Checked before opening, so a missing or unreadable file gives this message instead of an
		// exception.
		if (!script.canRead()) {
			System.out.println(new StringBuffer().append("Cannot read ").append(filename).toString());
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(script));
			CommandParser parser = new CommandParser(reader);
			Collection commands = new ArrayList();
			while (parser.canParse()) {
				commands.add(parser.parse());
			}
			CommandSequence seq = new CommandSequence((Command[])commands.toArray(new Command[commands.size()]));
			seq.execute(console);
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
				}
			}
		}
	}
	private final String filename;
}
