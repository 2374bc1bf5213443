/*
 * Serves a client's trade history and pushes live trade updates to registered listeners. start
 * resolves the message subscriber and the remote trade requester, then subscribes an inner
 * receiver for client messages; stop unsubscribes it and clears those references, so both
 * getTrades and delivery depend on start having run. Incoming "tradeLite" messages are converted
 * to Trade and passed to each listener from a snapshot of the list. That snapshot is taken under
 * the instance lock that the add and remove methods also use.
 */
package ratesapi.fx.common.services.tradereceiver;

import com.db.abfx.cash.common.converter.TradeLiteToTradeConverter;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.fxplus.coreserver.trading.TradeFilter;
import com.db.fxplus.coreserver.trading.TradeSortBy;
import com.db.fxplus.entitylite.TradeLite;
import com.db.fxplus.trading.tradereceiver.RemoteTradeRequester;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.commandexecutor.CommandExecutor;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.comms.MessageReceiver;
import com.db.tradingplus.comms.MessageSubscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.activity.Startable;

import ratesapi.fx.FxApiException;

public class TradeReceiverImpl implements TradeReceiver, Startable {

	private final Log log = LogFactory.getLog(TradeReceiverImpl.class);

	private RemoteTradeRequester tradeRequester;

	private MessageSubscriber messageSubscriber;

	private MessageReceiver messageReceiver;

	/**
	 * Raw list guarded by this instance's monitor; adding the same listener twice notifies it
	 * twice, and remove drops only the first occurrence.
	 */
	private List listeners = new ArrayList();

    public void start() throws Exception {
    	Registry registry = Registry.getInstance();
    	CommandExecutor commandExecutor = (CommandExecutor) registry.lookup("CommandExecutor");
		messageSubscriber = (MessageSubscriber) registry.lookup("MessageSubscriber");
		
		// Unlike the subscriber, the requester comes from the CommandExecutor rather than straight
		// from the Registry.
		tradeRequester = (RemoteTradeRequester) commandExecutor.lookup("TradeRequester", RemoteTradeRequester.class);
		messageReceiver = new MessageReceiverImpl();
		messageSubscriber.subscribeForClientMessages(messageReceiver);
	}

    public void stop() throws Exception {
    	messageSubscriber.unsubscribeFromClientMessages(messageReceiver);
    	// After stop the requester is null, so a later getTrades fails with a NullPointerException
    	// that surfaces as FxApiException.
    	messageReceiver = null;
    	tradeRequester = null;
    	messageSubscriber = null;
    }

	/**
	 * An empty clientId requests the caller's own blotter; any other value requests it on behalf of
	 * that name. Any exception here, including one from a null clientId or from conversion, is
	 * rethrown as FxApiException. No trades give an empty array.
	 */
	public Trade[] getTrades(String clientId, String blotterView, TradeFilter tradeFilter, TradeSortBy tradeSortBy) throws FxApiException {
		try {
			TradeLite[] tradeLiteArray;
			if (clientId.equals("")) {
				tradeLiteArray = tradeRequester.getBlotterTrades(blotterView, tradeFilter, tradeSortBy);
			} else {
				tradeLiteArray = tradeRequester.getBlotterTradesOnBehalf(clientId, blotterView, tradeFilter, tradeSortBy);
			}
			// Converts one for one in the order the requester returned.
			Trade[] trades = new Trade[tradeLiteArray.length];
			for (int i = 0; i < tradeLiteArray.length; i++) {
				trades[i] = TradeLiteToTradeConverter.convertTradeLite(tradeLiteArray[i]);
			}
			return trades;
		} catch (Exception e) {
			throw new FxApiException("Unable to retrieve the Trade History "
					+ "[BlotterType:" + blotterView
					+ " TradeFilter:" + tradeFilter
					+ " TradeSortBy:" + tradeSortBy,
					"tradeBlotter.alert.failTradeHistory", new String[] {}, e);
		}
	}

	public synchronized void addTradeRecieverListener(TradeReceiverListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeTradeRecieverListener(TradeReceiverListener listener) {
		listeners.remove(listener);
	}

	private class MessageReceiverImpl implements MessageReceiver {
		public void receive(String messageType, Serializable messageObj) {
			// Every other message type is ignored; a "tradeLite" message is assumed to carry a
			// TradeLite, or the cast throws.
			if (!messageType.equals("tradeLite")) {
				return;
			}
			TradeLite tradeLite = (TradeLite) messageObj;
			log.debug("Trade update is received: " + tradeLite.toString());
			
			Trade trade = TradeLiteToTradeConverter.convertTradeLite(tradeLite);

			// Notify listeners
			TradeReceiverListener listener;
			TradeReceiverListener[] localList = null;
			// Copying under the lock lets listeners run without holding it. A listener can add or
			// remove listeners during onTrade without a ConcurrentModificationException, and the
			// change takes effect from the next message.
			synchronized (TradeReceiverImpl.this) {
				localList = (TradeReceiverListener[]) listeners.toArray(new TradeReceiverListener[0]);
			}
			for (int i = 0; i < localList.length; i++) {
				listener = localList[i];
				// An exception from one listener skips the remaining listeners and propagates out
				// of receive.
				listener.onTrade(trade);
			}
		}
	}

}
