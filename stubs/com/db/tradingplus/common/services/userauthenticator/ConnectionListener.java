// Stand-in for the trading platform's connection listener: told when the connection status changes.
package com.db.tradingplus.common.services.userauthenticator;

public interface ConnectionListener
{
    void onConnectionChanged(int connectionStatus);
}
