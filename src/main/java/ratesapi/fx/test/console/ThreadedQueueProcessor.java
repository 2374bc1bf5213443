/*
 * Runs submitted jobs on a fixed pool of worker threads that all take work from one shared
 * collection, using that collection's own monitor for locking and wait/notify. start must run
 * before stop or enqueue can be served, since stop walks the array that start creates. Jobs are
 * taken in the collection's iteration order, and a job that throws is logged without ending its
 * worker. stop interrupts every worker and waits for each to finish.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.Collection;
import java.util.Iterator;

public class ThreadedQueueProcessor {
  private final String name;
  private final int threadsCount;
  private final Log log;
  private final Collection queue;
  private Thread[] threads;

  ThreadedQueueProcessor(String name, Collection queue, int threadsCount) {
    this.name = name;
    this.queue = queue;
    this.threadsCount = threadsCount;
    this.log = LogFactory.getLog(getClass());
  }

  void start() {
    threads = new Thread[threadsCount];
    for (int i = 0; i < threads.length; i++) {
      threads[i] = new Thread(new Consumer(), name + "-" + i);
      threads[i].start();
    }
  }

  void stop() {
    for (int i = 0; i < threads.length; i++) {
      threads[i].interrupt();
    }
    try {
      for (int i = 0; i < threads.length; i++) {
        threads[i].join();
      }
    } catch (InterruptedException e) {
      throw new Error("Interrupted while waiting to threads to stop");
    }
  }

  void enqueue(Runnable runnable) {
    synchronized (queue) {
      queue.add(runnable);
      // One job was added, so waking a single waiting worker is enough.
      queue.notify();
    }
  }

  private class Consumer implements Runnable {
    public void run() {
      try {
        while (!Thread.interrupted()) {
          Runnable runnable;
          synchronized (queue) {
            // Rechecked in a loop because another worker may have taken the job before this one
            // reacquired the lock.
            while (queue.isEmpty()) {
              // An interrupt while waiting throws InterruptedException, which reaches the outer
              // catch and ends this worker.
              queue.wait();
            }
            // take one job off the queue
            Iterator i = queue.iterator();
            runnable = (Runnable)i.next();
            i.remove();
          }
          // Catching here keeps the worker alive after a failing job; an interrupt arriving during
          // a job is seen at the next loop check.
          try {
            runnable.run();
          } catch (Exception e) {
            log.error("Error executing job on " + name, e);
          }
        }
      } catch (InterruptedException e) {
        // let's quit
      }
    }
  }

}
