/*
 * Lets callers register and unregister listeners that are told when the heartbeat-detected
 * connection status changes.
 */
package ratesapi.fx.common.services.userauthenticator;

import com.db.tradingplus.common.services.userauthenticator.ConnectionListener;

public interface Heartbeater {
    public void addConnectionListener(ConnectionListener listener);

    public void removeConnectionListener(ConnectionListener listener);
}
