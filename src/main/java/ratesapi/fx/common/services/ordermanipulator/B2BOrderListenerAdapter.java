package ratesapi.fx.common.services.ordermanipulator;

import com.db.fxplus.orders.lite.OrderLegLite;
import com.db.tradingplus.comms.MessageReceiver;

import java.io.Serializable;

/**
 * Receives the client messages for one B2BOrderListener and passes it the order legs among them.
 * Every other message (trades, ...) is ignored.
 */
public class B2BOrderListenerAdapter implements MessageReceiver
{
    private final B2BOrderListener listener;

    public B2BOrderListenerAdapter(B2BOrderListener listener)
    {
        this.listener = listener;
    }

    public void receive(String messageType, Serializable message)
    {
        if (message instanceof OrderLegLite)
        {
            listener.onOrderLeg(new DefaultB2BOrderLeg((OrderLegLite)message));
        }
    }
}
