/*
 * Abstract Runnable base for tasks; subclasses supply the run method.
 */
package f.h.concurrent;

/**
 * 一个任务
 */
@SuppressWarnings("unused")
public abstract class Task implements Runnable{
    public Task(){
        toString();
    }

}
