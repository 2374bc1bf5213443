/*
 * Each monitor names its ThreadedQueueProcessor from a static counter and gives it a LinkedHashSet
 * as its queue. Start and stop pass straight through to that processor. onQuotes, register and
 * unregister each get or lazily create the QuotesCounter for a subscriber id. Counting happens on
 * the caller's thread under that counter's lock; only the Job wrappers are handed to the
 * processor's enqueue.
 */
package ratesapi.fx.test.console;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import ratesapi.fx.Quotes;

/**
 * Counts quotes per subscriber id. Each time a count reaches a multiple of a job's frequency,
 * that job is queued for the processor.
 */
public class OnQuotesMonitor {

	public OnQuotesMonitor() {
		// The pre-increment makes the first monitor OnQuotesMonitor-1 and the second
		// OnQuotesMonitor-2.
		String processorName = new StringBuffer().append("OnQuotesMonitor-").append(++monitorCount).toString();
		LinkedHashSet queue = new LinkedHashSet();
		processor = new ThreadedQueueProcessor(processorName, queue, 1);
	}

	void start() {
		processor.start();
	}

	void stop() {
		processor.stop();
	}

	void onQuotes(String subId, Quotes quotes) {
		getQuotesCounter(subId).increment();
	}

	void register(String subId, int frequency, Runnable job) {
		getQuotesCounter(subId).register(frequency, job);
	}

	void unregister(String subId, Runnable job) {
		getQuotesCounter(subId).unregister(job);
	}

	/**
	 * Synchronized on the monitor, so two threads asking for a new id at once still share one
	 * counter.
	 */
	private synchronized QuotesCounter getQuotesCounter(String subId) {
		QuotesCounter result = (QuotesCounter)countersBySubscriberId.get(subId);
		if (result == null) {
			result = new QuotesCounter();
			countersBySubscriberId.put(subId, result);
		}
		return result;
	}
	private class QuotesCounter {
		
		private int count = 0;
		private Collection jobs = new ArrayList();
		
		synchronized void register(int frequency, Runnable job) {
			jobs.add(new Job(frequency, job));
		}

		synchronized void unregister(Runnable job) {
			Iterator iter = jobs.iterator();
			while (iter.hasNext()) {
				Job next  = (Job)iter.next();
				// The match is on the wrapped runnable, so every Job wrapping it is removed,
				// including duplicates from repeated registration.
				if (next.delegate.equals(job)) {
					iter.remove();
				}
			}
		}

		synchronized void increment() {
			count++;
			Iterator iter = jobs.iterator();
			while (iter.hasNext()) {
				Job next  = (Job)iter.next();
				// Counts are shared by all jobs of an id: with frequency 5, a job fires at counts
				// 5, 10, 15, and one registered at count 7 first fires at 10. A frequency of 0
				// makes % throw ArithmeticException.
				if (count % next.frequency == 0) {
					processor.enqueue(next);
				}
			}
		}
		
	}
	
	private static int monitorCount = 0;
	private final ThreadedQueueProcessor processor;
	private Map countersBySubscriberId = new HashMap();
	
	/**
	 * Pairs a runnable with its frequency, so increment can test each job and unregister can find
	 * it by its delegate.
	 */
	private static class Job implements Runnable {
		Job(int frequency, Runnable delegate) {
			this.frequency = frequency;
			this.delegate = delegate;
		}
		public void run() {
			delegate.run();
		}
		private final int frequency;
		private final Runnable delegate;
	}
}
