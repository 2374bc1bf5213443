// Stand-in for the trading platform's thread pool: runs tasks off the caller's thread.
package com.db.tradingplus.common.threadpool;

public interface ThreadPool
{
    void execute(Runnable task);
}
