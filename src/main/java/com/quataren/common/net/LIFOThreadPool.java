package com.quataren.common.net;

import java.util.Comparator;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LIFOThreadPool {
    private ThreadPoolExecutor executor;
    /**
     * Higher priority sorts first, so this queue hands out the newest task first. Non-LIFOTask
     * entries compare equal to everything.
     */
    private PriorityBlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<Runnable>(64, new Comparator<Runnable>() {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            int ret = 0;
            if (lhs instanceof LIFOTask && rhs instanceof LIFOTask) {
                LIFOTask lTask = (LIFOTask) lhs;
                LIFOTask rTask = (LIFOTask) rhs;
                ret = rTask.compareTo(lTask);
            }
            return ret;
        }
    });

    /**
     * Core size max/2 is 0 for max 1, so one worker thread runs even then. The unbounded queue
     * means threads beyond core size are never started.
     */
    public LIFOThreadPool(int max) {
        executor = new ThreadPoolExecutor(max / 2, max, 0, TimeUnit.SECONDS, workQueue);
    }

    /**
     * The task is queued as it is, not wrapped, so the comparator sees the LIFOTask itself.
     */
    public Future<?> submitTask(LIFOTask task) {
        executor.execute(task);
        return task;
    }

    /**
     * Drops every task still waiting in the queue; a task already running goes on.
     */
    public void clear() {
        workQueue.clear();
    }

}
