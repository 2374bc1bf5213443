/*
 * Entry point of the interactive console: main sets up log4j logging, loads environments, then
 * runs either a read loop over standard input or a single ScriptCommand named by the only
 * argument. The console holds at most one Connection at a time, handed to the commands it runs
 * through createConnection, getCurrentConnection and destroy. Exiting goes through ExitCommand,
 * which disconnects a live connection and ends the process.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.log4j.PropertyConfigurator;

public class FxApiConsole {
    static final Command EXIT_COMMAND = new ExitCommand();

    /**
     * Set once by main; ExitCommand reaches the console only through it.
     */
    private static FxApiConsole instance;

    private final Command command;
    /**
     * Set by go and cleared by terminate; the input loop stops when it is false.
     */
    private boolean running;
    private Connection connection;

    public static void main(String[] args) {
        configureLogging();
        Environment.load();

        if (args.length == 0) {
            instance = new FxApiConsole();
        } else if (args.length == 1) {
            instance = new FxApiConsole(new ScriptCommand(args[0]));
        } else {
            System.out.println("Too many arguments");
            // More than one argument ends the program with exit status 0 after the message.
            System.exit(0);
        }
        instance.go();
    }

    private static void configureLogging() {
        String resource = "fx-api-console-log4j.properties";
        LogFactory.initialize("com.db.tradingplus.server.logging.Log4JLogFactory");

        // Looked up at the classpath root; a missing file is fatal and the message lists the class
        // path.
        URL url = FxApiConsole.class.getResource("/" + resource);

        if (url == null) {
            throw new RuntimeException(
                "Unable to find log4j configuration file ("
                    + resource
                    + ") on classpath = "
                    + System.getProperty("java.class.path"));
        }

        PropertyConfigurator.configure(url);
    }

    private FxApiConsole() {
        this.command = new RunConsoleCommand();
    }

    private FxApiConsole(Command command) {
        this.command = command;
    }

    private void go() {
        running = true;
        runCommand(command);
    }

    private void runCommand(Command commandToRun) {
        try {
            // Any exception from a command is reduced to its message, so one failing command does
            // not end the input loop.
            commandToRun.execute(this);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    Connection createConnection(String environmentName) throws ConsoleException {
        // Only one connection may exist; a second request fails until destroy clears the first.
        if (connection != null) {
            throw new ConsoleException("A connection is already in existance");
        }
        connection = new Connection(environmentName);
        return connection;
    }

    Connection getCurrentConnection() throws ConsoleException {
        if (connection == null) {
            throw new ConsoleException("No connection exists");
        }
        return connection;
    }

    void destroy(Connection connectionToDestroy) throws ConsoleException {
        // Identity check: only the very object returned by createConnection is accepted.
        if (connectionToDestroy != connection) {
            throw new ConsoleException("Unknown connection");
        }
        connection = null;
    }

    private void terminate() {
        // isConnected is also true for the unavailable status, so such a connection is
        // disconnected here as well.
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
        running = false;
    }

    private class RunConsoleCommand implements Command {
        public void execute(FxApiConsole fxApiConsole) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("Enter commands ('help' for assistance)");

            try {
                CommandParser commandParser = new CommandParser(in);
                while (running) {
                    System.out.print(">");
                    System.out.flush();

                    try {
                        Command commandToExecute =
                            commandParser.canParse() ? commandParser.parse() : EXIT_COMMAND;
                        runCommand(commandToExecute);
                    } catch (ParseException e) {
                        System.out.println(e.getMessage());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O error on input ends the process with status 1.
                System.exit(1);
            }
        }
    }

    private static class ExitCommand implements Command {
        public void execute(FxApiConsole fxApiConsole) {
            System.out.println("bye");
            instance.terminate();
            // The process exits right after terminate, so the loop never gets to test running
            // again.
            System.exit(0);
        }
    }
}
