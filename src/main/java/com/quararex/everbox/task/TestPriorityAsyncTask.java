/*
 * Test subclass of PriorityAsyncTask that records its first string parameter, sleeps three seconds
 * in the background, and prints that parameter when done.
 */
package com.quararex.everbox.task;

//扩展PriorityAsyncTask，将延时时间置长，可获取不同优先级的任务顺序
class TestPriorityAsyncTask extends PriorityAsyncTask<String, Integer, Long> {
    private String params = "";
    
    public TestPriorityAsyncTask(int priority) {
        super(priority);
    }
    
    protected Long doInBackground(String... urls) {
        // Requires at least one argument; the stored value is what onPostExecute later prints,
        // while the log line below prints the array reference, not its contents.
        params = urls[0];        
        
        System.err.println("do in background!!! params: " + urls);
        System.out.println("thread doing task is : " + Thread.currentThread().getName());
        
        try
        {
            Thread.sleep(3000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        
        return new Long(3);
    }
    
    protected void onProgressUpdate(Integer... progress) {
        
    }
    
    protected void onPostExecute(Long result) {
        System.err.println("done!!! params: " + params);
        System.out.println("thread name: " + Thread.currentThread().getName());
    }    
}
