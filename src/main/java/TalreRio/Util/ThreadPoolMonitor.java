/*
 * Prints a failed task's stack trace, then logs the error together with the class name and the
 * runnable.
 */
package TalreRio.Util;

/**
 * 线程执行出错时调用handleThrowable()方法打印出错内容。
 */
public class ThreadPoolMonitor {
    public void handleThrowable(Class clazz, Runnable runnable, Throwable th) {
        th.printStackTrace();
        Log.error( "Error running thread. Error: " + th + ". " + "Class: " + clazz.getName()
                        + ". Runnable: " + runnable + "." );
    }
}
