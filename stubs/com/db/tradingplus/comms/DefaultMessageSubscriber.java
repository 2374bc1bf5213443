// Stand-in for the trading platform's messaging: hands each published client message to every receiver.
package com.db.tradingplus.comms;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultMessageSubscriber implements MessageSubscriber
{
    private static final Log log = LogFactory.getLog(DefaultMessageSubscriber.class);

    private final List receivers = new ArrayList();

    public synchronized void subscribeForClientMessages(MessageReceiver receiver)
    {
        receivers.add(receiver);
    }

    public synchronized void unsubscribeFromClientMessages(MessageReceiver receiver)
    {
        receivers.remove(receiver);
    }

    /**
     * Public messages do not pass through here; the selector is only logged.
     */
    public void changeSelectorForPublicMessages(String[] ccyPairCodes)
    {
        log.debug("Public message selector: " + Arrays.asList(ccyPairCodes));
    }

    /**
     * The server side sends a client message: every receiver gets it, on the caller's thread.
     */
    public void publishClientMessage(String messageType, Serializable message)
    {
        Object[] copy;
        synchronized (this)
        {
            copy = receivers.toArray();
        }
        for (int i = 0; i < copy.length; i++)
        {
            ((MessageReceiver) copy[i]).receive(messageType, message);
        }
    }
}
