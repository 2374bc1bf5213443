// Stand-in for the trading platform's message receiver: gets the client messages it subscribed for.
package com.db.tradingplus.comms;

import java.io.Serializable;

public interface MessageReceiver
{
    void receive(String messageType, Serializable message);
}
