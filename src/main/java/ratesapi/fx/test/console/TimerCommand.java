package ratesapi.fx.test.console;

import java.util.Timer;
import java.util.TimerTask;

public class TimerCommand extends TimerTask implements Command {

    /**
     * One shared Timer thread runs every TimerCommand in turn.
     */
    private static Timer timer = new Timer();

    private final int times;
    private final long initalDelay;
    private final long delay;
    private final Command command;
    private FxApiConsole console;
    private int done = 0;

    public TimerCommand(int times, long initalDelay, long delay, Command command) {
        this.times = times;
        this.initalDelay = initalDelay;
        this.delay = delay;
        this.command = command;
    }

    public void execute(FxApiConsole console) {
        this.console = console;
        // A TimerTask can be scheduled once only, so a second execute throws
        // IllegalStateException.
        timer.scheduleAtFixedRate(this, this.initalDelay, this.delay);
    }

    public void run() {
        try {
            command.execute(console);
        } catch (RuntimeException e) {
            // Reported as the console reports a failed command, so the shared Timer thread lives on.
            System.out.println(e.getMessage());
        } finally {
            done++;
            if (done>=times) {
                cancel();
            }
        }
    }

}
