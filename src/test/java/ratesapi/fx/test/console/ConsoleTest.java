/*
 * Drives the console through ConsoleProcess and checks what it prints, either for commands sent
 * one by one or for a script file given as the only argument. The interactive tests pair each send
 * with an expect and call destroy in a finally block. The script tests only read the text that
 * finish returns, so that run ends without any exit being sent.
 */
package ratesapi.fx.test.console;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConsoleTest {
    @Test
    public void interactiveCommandsRunUntilExit() throws Exception {
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        try {
            console.expect("Enter commands");
            console.send("help");
            console.expect("FX API Console Commands");
            // The regex allows any run of whitespace between the command and its description, so
            // the help layout may change without breaking the test.
            console.expect("envs;\\s+lists the available environments");
            // The leading bare semicolon is an empty statement the console must accept. The two
            // environment names are expected on consecutive lines, and \r?\n accepts either line
            // ending.
            console.send("; envs;");
            console.expect("mock\\r?\\nserver\\r?\\n");
            console.send("foo;");
            // The bracketed pair before the message is matched as any two integers.
            console.expect("\\[\\d+,\\d+\\]:Command unknown: foo");
            console.send("info;");
            console.expect("No connection exists");
            console.send("exit;");
            console.expect("bye");
            // finish returns the output, which must end with bye and the platform's line
            // separator, so nothing may be printed after exit.
            assertTrue(console.finish().endsWith("bye" + System.getProperty("line.separator")));
        } finally {
            console.destroy();
        }
    }

    @Test
    public void failingTimedCommandLeavesTheTimerRunning() throws Exception {
        ConsoleProcess console = new ConsoleProcess(new String[0]);
        try {
            // the second run executes the inner after again, which throws
            console.send("repeat times:2 10 ms { info; after 1 ms envs; }");
            console.expect("Task already scheduled or cancelled");
            console.send("after 1 ms info;");
            // The pattern accepts either message so a mismatch shows in the assertion. Only the
            // first passes: a new after command must still run once the repeat's second run has
            // thrown.
            assertEquals("No connection exists", console.expect("(No connection exists|Timer already cancelled)"));
            console.send("exit;");
            console.finish();
        } finally {
            console.destroy();
        }
    }

    @Test
    public void scriptRunsItsCommandsAndStops() throws Exception {
        File script = File.createTempFile("console", ".txt");
        script.deleteOnExit();
        FileWriter writer = new FileWriter(script);
        writer.write("envs;\ninfo;\n");
        writer.close();
        // The script path is the only argument, so the console runs the file and finishes without
        // an exit command.
        String output = new ConsoleProcess(new String[] {script.getAbsolutePath()}).finish();
        // (?s) lets the pattern span lines. The whole output must be the two environment names and
        // the info reply, and only trailing whitespace is allowed.
        assertTrue(output, output.matches("(?s)mock\\r?\\nserver\\r?\\nNo connection exists\\s*"));
    }

    @Test
    public void unreadableScriptIsReported() throws Exception {
        // The path is built with File so it uses the platform's separator, since the message is
        // compared with this same string.
        String path = new File("no-such-dir", "script.txt").getPath();
        String output = new ConsoleProcess(new String[] {path}).finish();
        assertTrue(output, output.contains("Cannot read " + path));
    }
}
