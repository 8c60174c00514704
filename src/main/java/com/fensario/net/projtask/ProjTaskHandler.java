/*
 * Runs tasks on a shared singleton pool of three threads. Once all three threads are busy, further
 * tasks wait in a priority queue where the highest priority runs next. A ProjNetTask takes its own
 * priority, and any other task takes PRIORITY_MID.
 */
package com.fensario.net.projtask;

import com.fensario.net.ordinal.ProjNetTask;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务队列：在后台线程中执行任务，优先级高的网络任务先执行
 */
public class ProjTaskHandler {

    private static final int THREAD_COUNT = 3;
    private static ProjTaskHandler mInstance;

    /**
     * The core and maximum sizes are equal, so the pool stays at three threads. The queue is
     * unbounded, and 11 is only its starting capacity, so tasks are not turned away for lack of
     * room. The first three tasks start at once whatever their priority.
     */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT,
            0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(11, new Comparator<Runnable>() {
                @Override
                public int compare(Runnable lhs, Runnable rhs) {
                    // Returns rhs minus lhs, so the higher number comes first. For lhs 1 and rhs 3
                    // the result is 2, so lhs goes after rhs. Equal priorities have no set order.
                    return getPriority(rhs) - getPriority(lhs);
                }
            }));

    /**
     * Created on first call, under the class lock so two threads can't each make one.
     */
    public static synchronized ProjTaskHandler getInstance() {
        if (mInstance == null) {
            mInstance = new ProjTaskHandler();
        }
        return mInstance;
    }

    private static int getPriority(Runnable task) {
        return task instanceof ProjNetTask ? ((ProjNetTask) task).getPriority() : ProjNetTask.PRIORITY_MID;
    }

    public void addTask(ProjTask task) {
        mExecutor.execute(task);
    }
}
