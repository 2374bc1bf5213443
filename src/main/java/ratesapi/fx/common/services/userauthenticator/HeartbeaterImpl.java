/*
 * Sends a periodic heartbeat command on its own thread and turns runs of consecutive send failures
 * into connection status changes. Configuration supplies the interval and the two failure
 * thresholds, start creates the thread, and stop wakes it so that it exits. Each cycle waits on
 * this object's monitor until the scheduled time, then sends a HeartbeatCommand through the
 * registry's CommandExecutor, carrying the previous send duration. Failures are counted across
 * cycles. Reaching a threshold, or succeeding after failures, notifies the registered listeners
 * and the client notifier.
 */
package ratesapi.fx.common.services.userauthenticator;

import com.db.tradingplus.common.command.heartbeat.HeartbeatCommand;
import com.db.tradingplus.common.enum_.ProductType;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.commandexecutor.CommandExecutor;
import com.db.tradingplus.common.services.userauthenticator.ConnectionListener;
import com.db.tradingplus.common.system.Registry;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

import ratesapi.fx.FxApi;
import ratesapi.fx.common.services.clientnotifier.ClientNotifier;

public class HeartbeaterImpl implements Heartbeater, Configurable, Startable, Runnable {
    private static final Log log = LogFactory.getLog(Heartbeater.class);

    /**
     * Interval between heartbeats in milliseconds, because run adds it to
     * System.currentTimeMillis.
     */
    private long heartbeatDelay;
    private int numberOfFailuresToDisconnect;
    private int numberOfFailuresToUnavailable;
    /**
     * Consecutive failed sends. Only the heartbeat thread reads or writes it, and a successful
     * send after failures resets it to zero.
     */
    private int numberOfFailures;
    private Collection connectionListeners = new ArrayList();
    /**
     * Duration of the previous successful send in milliseconds, or -1 after a failed one. It is
     * reported in the next heartbeat.
     */
    private int lastDelayInMillis = 0;
    private Thread heartbeaterThread = null;
    /**
     * Guarded by this object's monitor. When false, the heartbeat thread leaves its wait loop and
     * exits.
     */
    private boolean running = false;

    public void configure(Configuration config) throws ConfigurationException {
        heartbeatDelay = config.getChild("heartbeatDelay").getValueAsLong();
        numberOfFailuresToUnavailable = config.getChild("numberOfFailuresToUnavailable").getValueAsInteger();
        numberOfFailuresToDisconnect = config.getChild("numberOfFailuresToDisconnect").getValueAsInteger();
    }

    /**
     * Start holds the monitor while it launches the thread, so the new thread blocks at its
     * synchronized block until running has been set to true here.
     */
    public synchronized void start() throws Exception {

        if (heartbeaterThread != null) {
            log.info("Heartbeater thread is already running");
        } else {
            heartbeaterThread = new Thread(this, "Heartbeater");
            heartbeaterThread.start();
        }

        running = true;
    }

    /**
     * Object.notify wakes the heartbeat thread from wait. The thread then sees running false,
     * clears heartbeaterThread and returns. The thread is not joined, so it may still be finishing
     * a heartbeat when stop returns.
     */
    public synchronized void stop() throws Exception {

        running = false;
        if (heartbeaterThread == null) {
            log.info("Heartbeater is already stopped");
        } else {
            // Notify the looping thread
            notify();
        }
    }

    /**
     * The first heartbeat is due one heartbeatDelay after the thread starts, not immediately.
     */
    public void run() {
        long timeToHeartbeatSent = System.currentTimeMillis() + heartbeatDelay;
        for (; ;)
              {

                  // Wait until the heartbeat needs to be sent.
                  // The timeToWait variable holds the remaining time until
                  // the next heartbeat; once it is not positive the wait
                  // loop ends and the heartbeat is sent.
                  synchronized (this) {
                      long timeToWait = 1;
                      while (running && (timeToWait > 0)) {
                          timeToWait = timeToHeartbeatSent - System.currentTimeMillis();
                          if (timeToWait > 0) {
                              try {
                                  if (log.isDebugEnabled()) {
                                      log.debug("timeToWait: " + timeToWait);
                                  }

                                  wait(timeToWait);
                              } catch (InterruptedException e) {
                                  log.info("Heartbeat thread is interrupted");
                                  // An interrupt is handled like stop: the loop ends and the
                                  // thread exits below.
                                  running = false;
                              }
                          }
                      }

                      if (!running) {
                          log.info("Heartbeat thread is stopping");
                          // Clearing the reference under the monitor lets a later start create a
                          // fresh thread.
                          heartbeaterThread = null;
                          return;
                      }
                  }

                  // Runs outside the monitor, so stop is not blocked during the send. For example,
                  // with a delay of 1000 ms, a heartbeat due at 5000 that finishes at 7200
                  // schedules the next one at max(6000, 7200) = 7200. It goes out at once rather
                  // than catching up on missed beats.
                  processHeartbeat();
                  // Update the next time that the heartbeat will be sent.
                  // If the time to send is in the past, the heartbeat
                  // has to be sent immediately. So we need to compare
                  // the calculated time with the current time.
                  timeToHeartbeatSent = Math.max(timeToHeartbeatSent + heartbeatDelay, System.currentTimeMillis());
                  if (log.isDebugEnabled()) {
                      log.debug("currentTime: " + System.currentTimeMillis() + "; timeToHeartbeatSent: " +
                                timeToHeartbeatSent);
                  }
              }
    }

    /**
     * Package-private so a subclass can replace it. It returns false without sending when the
     * executor is inactive, and that case neither counts as a failure nor resets the failure
     * count. Exceptions from execute propagate to processHeartbeat, which counts them as failures.
     */
    boolean sendHeartbeat()
          throws Exception {
        log.debug("Sending heartbeat");

        HeartbeatCommand command = new HeartbeatCommand();
        command.setRegularHeartbeat(true);
        command.setLastHeartbeatTimeInMillis(lastDelayInMillis);
        CommandExecutor commandExecutor =
              (CommandExecutor) Registry.getInstance().lookup("CommandExecutor");

        if (!commandExecutor.isActive()) {
            log.debug("Command Executor is not active. Skip to send heartbeat.");
            return false;
        }

        commandExecutor.execute(ProductType.TPLUS, command);
        return true;
    }

    private void processHeartbeat() {
        long sendStartTime = System.currentTimeMillis();
        try {
            // A send is reported as a restored connection only if failures had been counted before
            // it.
            if (sendHeartbeat() && numberOfFailures > 0) {
                // Connection restored
                notify(FxApi.CONNECTED, FxApi.CONNECTED);
                numberOfFailures = 0;
            }
            // Measures the whole sendHeartbeat call, including the registry lookup, and truncates
            // the result to int.
            lastDelayInMillis = (int) (System.currentTimeMillis() - sendStartTime);
        } catch (Exception e) {
            log.error("Can't send HeartbeatCommand, numberOfFailures=" + numberOfFailures, e);
            numberOfFailures++;
            // Thresholds match on exact equality, so each one fires once per run of failures.
            // Disconnect is checked first, so equal thresholds report only DISCONNECTED. For
            // example, with unavailable 3 and disconnect 5, the third consecutive failure reports
            // UNAVAILABLE, the fifth reports DISCONNECTED, and later failures report nothing more.
            if (numberOfFailures == numberOfFailuresToDisconnect) {
                // Disconnected
                notify(FxApi.DISCONNECTED, FxApi.DISCONNECTED);
            } else if (numberOfFailures == numberOfFailuresToUnavailable) {
                // Unavailable
                notify(FxApi.UNAVAILABLE, FxApi.UNAVAILABLE);
            }
            lastDelayInMillis = -1;
        }
        log.debug("Heartbeat has been sent. Delay is " + lastDelayInMillis);
    }

    public void addConnectionListener(ConnectionListener listener) {

        // Uses the same lock as the iteration in notify(int, int), so changes from another thread
        // never overlap a notification.
        synchronized (connectionListeners) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {

        synchronized (connectionListeners) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * A private overload, distinct from Object.notify(). It calls every listener with
     * connectionStatus while holding the listener lock, working on an array copy. It then passes
     * clientNotification to the ClientNotifier looked up in the registry.
     */
    private void notify(int clientNotification, int connectionStatus) {

        ClientNotifier notifier = (ClientNotifier) Registry.getInstance().lookup("fxapi/ClientNotifier");

        synchronized (connectionListeners) {
            final ConnectionListener[] listeners =
                  (ConnectionListener[]) connectionListeners.toArray(new ConnectionListener[0]);
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].onConnectionChanged(connectionStatus);
            }
        }

        notifier.notifyConnectionStatus(clientNotification);
    }
}
