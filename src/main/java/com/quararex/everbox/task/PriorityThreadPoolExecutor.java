/*
 * Runs PriorityTask instances on a ThreadPoolExecutor whose work queue is a PriorityBlockingQueue,
 * so waiting tasks are taken highest priority first rather than in arrival order. Every
 * constructor uses a core size of zero and a 60-second keep-alive. The queue is unbounded, so its
 * offers never fail, and the pool starts a worker only when none is running. The comparator casts
 * every queued Runnable to PriorityTask, so tasks must reach execute already wrapped, as main
 * does.
 */
package com.quararex.everbox.task;

import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 带优先级线程池
 */

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor{
    public PriorityThreadPoolExecutor() {        
        super(0, 1, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()));
    }
    
    public PriorityThreadPoolExecutor(ThreadFactory threadFactory) {
        super(0, 1, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()), threadFactory);
    }
    
    public PriorityThreadPoolExecutor(RejectedExecutionHandler handler) {
        super(0, 1, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()), handler);
    }
    
    public PriorityThreadPoolExecutor(ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()), threadFactory, handler);
    }
    
    private static class PriorityTaskComparator implements Comparator<Runnable> {
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public int compare(Runnable left, Runnable right) {
            // Delegates to PriorityTask.compareTo, so the heap head is the largest priority; a
            // queued Runnable that is not a PriorityTask fails with ClassCastException when
            // compared.
            return ((PriorityTask)left).compareTo((PriorityTask)right);            
        }        
    };
    
    @SuppressWarnings("hiding")
    public class ThreadPoolTask<T> extends PriorityTask<T> {
        private final Object threadPoolTaskData;
        
        ThreadPoolTask(Object tasks, int priority, callableTest<T> tCallable) {
            super(priority, tCallable);
            threadPoolTaskData = tasks;
        }
        
        public Object getTask() {
            return threadPoolTaskData;
        }
        
        protected void done() {
            System.out.println("done .." + threadPoolTaskData);
        }
    }

    
    /** 
     * 测试用例程序
     */
    public static class callableTest<T> implements Callable<T>
    {
        private final Object threadPoolTaskData;        
        public callableTest(Object tasks)
        {
            threadPoolTaskData = tasks;
        }
        
        /**
         * Prints its payload and thread name, then blocks two seconds while tasks submitted
         * meanwhile wait in the queue; always returns null.
         */
        public T call() throws Exception {
            System.out.println("start ... " + threadPoolTaskData);
            System.out.println("thread name: " + Thread.currentThread().getName());
            Thread.sleep(2000);
            return null;
        }
        
    };
    
    public static void main(String[] args) {
        PriorityThreadPoolExecutor threadPool = new PriorityThreadPoolExecutor();
        Random rand = new Random();
                
        for(int i = 1; i <= 10; i++) {
            // nextInt may be negative, so id and priority lie in -99..99; e.g. 42 queued beside -7
            // runs first, though the first task may start before later ones arrive.
            int id = rand.nextInt() % 100;
            
            try
            {
                int priority = id;
                String task = "task@ " + id;
                
                System.out.println("put " + task);
                
                callableTest<Void> callable = new callableTest<Void>(id);
                ThreadPoolTask<Void> poolTask = threadPool.new ThreadPoolTask<Void>(task, priority, callable);
                
                threadPool.execute(poolTask);
                
                System.err.println("current task count: " + threadPool.getTaskCount());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        // main returns without shutdown; with a core size of zero the idle worker ends after the
        // 60-second keep-alive.
        System.err.println("test finished!");
    }        
}
