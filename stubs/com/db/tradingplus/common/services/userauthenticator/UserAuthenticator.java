// Stand-in for the trading platform's user authenticator: the signed-in user, client and node.
package com.db.tradingplus.common.services.userauthenticator;

import com.db.tradingplus.common.domain.pk.ClientPK;

public interface UserAuthenticator
{
    void addConnectionListener(ConnectionListener listener);

    void removeConnectionListener(ConnectionListener listener);

    String getUserId();

    String getClientId();

    ClientPK getClientPK();

    String getNodeId();
}
