// Stand-in for the trading platform's thread pool: runs each task on a new daemon thread.
package com.db.tradingplus.common.threadpool;

public class DefaultThreadPool implements ThreadPool
{
    public void execute(Runnable task)
    {
        Thread thread = new Thread(task, "DefaultThreadPool");
        thread.setDaemon(true);
        thread.start();
    }
}
