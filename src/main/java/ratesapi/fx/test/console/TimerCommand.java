/*
 * Wraps another command so that it runs repeatedly on a timer, starting after a delay and then at
 * a fixed rate, until it has run the requested number of times. All instances share one static
 * Timer thread, so a run that throws would otherwise stop every scheduled task.
 */
package ratesapi.fx.test.console;

import java.util.Timer;
import java.util.TimerTask;

public class TimerCommand extends TimerTask implements Command {

    private static Timer timer = new Timer();

    private final int times;
    private final long initialDelay;
    private final long period;
    private final Command command;
    private FxApiConsole console;
    /**
     * Counts failed runs as well as successful ones.
     */
    private int done = 0;

    public TimerCommand(int times, long initialDelay, long period, Command command) {
        this.times = times;
        this.initialDelay = initialDelay;
        this.period = period;
        this.command = command;
    }

    public void execute(FxApiConsole console) {
        this.console = console;
        // A TimerTask can be scheduled only once, so each instance can be executed once.
        timer.scheduleAtFixedRate(this, this.initialDelay, this.period);
    }

    public void run() {
        try {
            command.execute(console);
        } catch (RuntimeException e) {
            // Reported as the console reports a failed command, so the shared Timer thread lives on.
            System.out.println(e.getMessage());
        } finally {
            done++;
            // With times 3, the third run cancels the task; a times of 0 or less cancels after the
            // first run.
            if (done>=times) {
                cancel();
            }
        }
    }

}
