/*
 * Runs the console as a child Java process, using this JVM's class path with target as its working
 * directory, and talks to it through its standard streams. A daemon pump thread copies every
 * character of the merged output into a shared buffer and notifies waiters. expect and awaitInfo
 * search that buffer past a mark while holding its monitor, so each match consumes output and a
 * later expect sees only what follows. finish waits for the process to exit, and destroy ends it.
 */
package ratesapi.fx.test.console;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;

/**
 * Runs the console in its own process, as the README's start command does, types commands at it
 * and reads what it prints.
 */
class ConsoleProcess {
    /**
     * Milliseconds each expect waits before failing the test.
     */
    private static final long PATIENCE = 60000;

    private final Process process;
    private final Writer input;
    /**
     * Shared by the pump thread and the test thread, which both lock it; the pump notifies after
     * each character.
     */
    private final StringBuffer output = new StringBuffer();
    /**
     * Where the next expect starts reading.
     */
    private int mark;

    ConsoleProcess(String[] args) throws IOException {
        List command = new ArrayList();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(FxApiConsole.class.getName());
        for (int i = 0; i < args.length; i++) {
            command.add(args[i]);
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        // Merging the error stream into the output lets one pump drain both, so the child cannot
        // block on a full error pipe.
        builder.redirectErrorStream(true);
        // Working in target puts the console's relative files there, which is where ConsoleLog
        // reads its log.
        builder.directory(new File("target"));
        process = builder.start();
        input = new OutputStreamWriter(process.getOutputStream());
        final Reader reader = new InputStreamReader(process.getInputStream());
        Thread pump = new Thread() {
            public void run() {
                try {
                    for (int c = reader.read(); c != -1; c = reader.read()) {
                        synchronized (output) {
                            output.append((char) c);
                            output.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // the process has ended
                }
            }
        };
        // A daemon thread, so a pump still reading does not keep the test JVM alive.
        pump.setDaemon(true);
        pump.start();
    }

    void send(String commands) throws IOException {
        // The newline ends the input line, and without the flush the commands would wait in the
        // writer's buffer.
        input.write(commands + "\n");
        input.flush();
    }

    /**
     * Waits until the output after the last match holds the pattern, and returns its first group
     * (or the whole match).
     */
    String expect(String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        long deadline = System.currentTimeMillis() + PATIENCE;
        synchronized (output) {
            while (true) {
                // Searches only the unread tail; matcher.end() is relative to that tail, so it is
                // added to mark.
                Matcher matcher = pattern.matcher(output.substring(mark));
                if (matcher.find()) {
                    // For the pattern awaitInfo passes, group 1 is the status text up to the next
                    // '>'.
                    String found = matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
                    mark += matcher.end();
                    return found;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    // fail throws, so the loop never reaches wait with a non-positive timeout,
                    // which for zero would wait with no limit.
                    fail("No '" + regex + "' in:\n" + output.substring(mark));
                }
                // Releases the monitor so the pump can append, and wakes on the next character or
                // at the deadline.
                output.wait(left);
            }
        }
    }

    /**
     * Types info; until its answer holds every pattern, and returns that answer.
     */
    String awaitInfo(String[] regexes) throws Exception {
        // Up to 120 tries half a second apart: about a minute, plus the time each answer takes.
        for (int attempt = 0; attempt < 120; attempt++) {
            send("info;");
            // The reluctant .*? stops at the first '>' after the status, so each answer is
            // consumed on its own.
            String info = expect("(?s)(\\w+ (?:connected|disconnected|unavailable) subscriptions: .*?)>");
            boolean all = true;
            for (int i = 0; i < regexes.length; i++) {
                // Once a pattern misses, the && short-circuits and the remaining patterns are not
                // compiled.
                all = all && Pattern.compile(regexes[i]).matcher(info).find();
            }
            if (all) {
                return info;
            }
            Thread.sleep(500);
        }
        fail("info never showed " + java.util.Arrays.asList(regexes));
        return null;
    }

    /**
     * Waits for the process to end and returns all it printed.
     */
    String finish() throws InterruptedException {
        process.waitFor();
        synchronized (output) {
            // Returns the whole buffer, including output that expect has already consumed.
            return output.toString();
        }
    }

    void destroy() {
        process.destroy();
    }
}
