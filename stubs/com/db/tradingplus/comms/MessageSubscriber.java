// Stand-in for the trading platform's messaging: client message subscriptions and the public price selector.
package com.db.tradingplus.comms;

public interface MessageSubscriber
{
    void subscribeForClientMessages(MessageReceiver receiver);

    void unsubscribeFromClientMessages(MessageReceiver receiver);

    void changeSelectorForPublicMessages(String[] ccyPairCodes);
}
