/*
 * Tracks one named subscription on a Connection. It subscribes through a strategy, keeps the
 * latest Quotes, records stats and moves through the states in STATE_NAMES. When the server ends
 * the subscription, the subscriber either becomes terminated or, if setResubscribe was called,
 * schedules a Resubscriber on a shared timer. A failed attempt schedules another after the same
 * delay, until one succeeds or the state leaves awaiting resubscribe.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.Timer;
import java.util.TimerTask;

import ratesapi.fx.Quotes;
import ratesapi.fx.TradeResult;
import ratesapi.fx.test.DualTestStats;
import ratesapi.fx.test.SimpleTestStats;
import ratesapi.fx.test.TestStats;

class Subscriber {

	/**
	 * Each stats event goes both to this subscriber's SimpleTestStats and to the connection's
	 * stats. subscriberStats is kept separately so toString shows only this subscriber's figures.
	 */
	Subscriber(Connection connection, String id, SubscriberStrategy strategy) {
		this.connection = connection;
		this.id = id;
		this.strategy = strategy;
		this.subscriberStats = new SimpleTestStats(id);
		this.stats = new DualTestStats(subscriberStats, connection.getStats());
	}

	String getId() {
		return id;
	}
	
	/**
	 * This only turns resubscription on; nothing in this class sets shouldResubscribe back to
	 * false. The delay is in ms, as Timer.schedule takes it.
	 */
	void setResubscribe(long resubscribeDelayMillis) {
		shouldResubscribe = true;
		this.resubscribeDelay = resubscribeDelayMillis;
	}

	/**
	 * Jobs are stored in the connection's OnQuotesMonitor under this subscriber's id, so they are
	 * keyed by id, not by this object.
	 */
	void registerOnQuotesJob(int frequency, Runnable job) {
		connection.getOnQuotesMonitor().register(id, frequency, job);
	}

	void unregisterOnQuotesJob(Runnable job) {
		connection.getOnQuotesMonitor().unregister(id, job);
	}

	String getSubscriptionId() {
		return subscriptionId;
	}
	
	/**
	 * Throws until onQuotes has stored a snapshot; after that it returns the most recent one.
	 */
	Quotes getLatestQuotes() throws ConsoleException {
		if (latestQuotes == null) {
			throw new ConsoleException(new StringBuffer().append("Quotes not available for ").append(getId()).toString());
		}
		else {
			return latestQuotes;
		}
	} 
	/**
	 * Logs success only; on failure, doSubscribe has already logged and recorded it, and the
	 * exception propagates.
	 */
	void subscribe() throws ConsoleException {
		doSubscribe();
		log.info(new StringBuffer().append(id).append(" subscribed as ").append(subscriptionId).toString());
	}

	/**
	 * Shared by subscribe and Resubscriber.run. Success sets the subscribed state and records a
	 * start; failure sets subscribe failed, records it and rethrows the same exception.
	 */
	private void doSubscribe() throws ConsoleException {
		try {
			subscriptionId = connection.subscribe(strategy);
			setState(SUBSCRIBED);
			log.info(id + " subscribed");
			stats.subscriptionStarted();
		}
		catch (ConsoleException e) {
			stats.subscriptionFailed();
			setState(SUBSCRIBE_FAILED);
			log.info(id + " subscribe failed");
			throw e;
		}
	}

	/**
	 * Does nothing while no subscription id is held. Clearing the id makes isSubscribed false.
	 */
	synchronized void unsubscribe() {
		if (isSubscribed()) {
			connection.unsubscribe(subscriptionId);
			subscriptionId = null;
			setState(UNSUBSCRIBED);
			log.info(id + " unsubscribed");
		}
	}
	
	boolean isSubscribed() {
		// subscriptionId starts null and is set by a successful subscribe, so this is false until
		// then and again after unsubscribe sets it to null.
		return subscriptionId != null;
	}

	/**
	 * Stats are updated outside the lock; only storing latestQuotes is synchronized.
	 */
	void onQuotes(Quotes quotes) {
		stats.quotesReceived(quotes);
		synchronized (this) {
			this.latestQuotes = quotes;
		}
	}
	
	/**
	 * Runs when the server ends the subscription. subscriptionId is not cleared here, so
	 * isSubscribed stays true until unsubscribe.
	 */
	void onSubscriptionEnded() {
		stats.subscriptionEnded();
		log.info(new StringBuffer().append("Subscription ended by server: ").append(id).toString());
		if (shouldResubscribe) {
			resubscribe();
		}
		else {
			setState(TERMINATED);
		}
	}
	
	void requestTrade(Trader trader) {
		connection.requestTrade(trader);
	}

	void traded(TradeResult result) {
		stats.traded(result);
	}
	
	private void resubscribe() {
		// The state is set before scheduling, because Resubscriber.run subscribes only while in
		// this state.
		setState(AWAITING_RESUBSCRIBE);
		timer.schedule(new Resubscriber(this), resubscribeDelay);
	}
	
	private synchronized void setState(int state) {
		this.state = state;
	}
	
	/**
	 * State codes are indexes into STATE_NAMES, so both must keep the same order; state 3 prints
	 * as "awaiting resubscribe".
	 */
	private static final int UNSTARTED = 0;
	private static final int SUBSCRIBED = 1;
	private static final int SUBSCRIBE_FAILED = 2;
	private static final int AWAITING_RESUBSCRIBE = 3;
	private static final int TERMINATED = 4;
	private static final int UNSUBSCRIBED = 5;
	private static final String[] STATE_NAMES = new String[]{
		"unstarted",
		"subscribed",
		"subscribe failed",
		"awaiting resubscribe",
		"terminated",
		"unsubscribed"
	};

	/**
	 * One daemon Timer is shared by every Subscriber, so pending resubscribes run on a single
	 * background thread and do not keep the JVM running.
	 */
	private static Timer timer = new Timer(true);

    public String toString() {
    	// Shows the state name and only this subscriber's stats, not the connection totals.
    	return new StringBuffer().append(id).append(" ").append(STATE_NAMES[state]).append(" ").append(subscriberStats.format()).toString();
    }

	private final Connection connection;
	private final String id;
	private final SubscriberStrategy strategy;
	private final TestStats subscriberStats;
	private final TestStats stats;
	private final Log log = LogFactory.getLog(getClass());

	private int state = UNSTARTED;
	private Quotes latestQuotes = null;
	private String subscriptionId = null;
	private boolean shouldResubscribe = false;
	private long resubscribeDelay;

	private static class Resubscriber extends TimerTask {
		private Resubscriber(Subscriber subscriber) {
			this.subscriber = subscriber;
		}
		public void run() {
			try {
				// The flag and state are checked when the timer fires, not when the task was
				// scheduled, so an unsubscribe while the task waits cancels it.
				if (subscriber.shouldResubscribe && subscriber.state == AWAITING_RESUBSCRIBE) {
					subscriber.doSubscribe();
					subscriber.log.info(new StringBuffer().append("Resubscribed: ").append(subscriber.id).toString());
				}
			}
			catch (ConsoleException e) {
				subscriber.log.error("Resubscribe failed.  Will try again", e);
				// doSubscribe has set subscribe failed; resubscribe sets awaiting again and
				// schedules another attempt after the same delay, with no limit on retries.
				subscriber.resubscribe();
			}
		}
		private final Subscriber subscriber;
	}
	
}
