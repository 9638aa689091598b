/*
 * Wraps a Callable or Runnable as a FutureTask carrying a fixed long priority, and orders tasks so
 * that a larger priority sorts first.
 */
package com.quararex.everbox.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

//带有任务优先级的FutureTask任务
public class  PriorityTask<T> extends FutureTask<T> implements Comparable<PriorityTask<T>> {
    private final long priority;
    
    public PriorityTask(final long priority, Callable<T> c) {
        super(c);
        this.priority = priority;       
    }
    
    public PriorityTask(final long priority, Runnable r, T result) {
        super(r, result);
        this.priority = priority;
    }

    //本任务优先级大于o的优先级时返回-1，即优先级数值越大越排在前面
    @Override
    public int compareTo(PriorityTask<T> o) {
        // Example: this priority 5 against o priority 3 gives diff -2 and returns -1, so this task
        // sorts ahead of o.
        long diff = o.priority - priority;
        return (0L == diff ? 0 : (0L > diff ? -1 : 1) );
    }
}
