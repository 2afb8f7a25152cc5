/*
 * Abstract thread pool with keep-alive given in milliseconds and a deque capped at queueCapacity;
 * when every thread is busy and the queue is full, the submitting thread runs the task itself.
 */
package f.h.concurrent;

import android.os.Build;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** 线程池 */
@SuppressWarnings("unused")
public abstract class BoundedExecutor extends 
		ThreadPoolExecutor {
	public BoundedExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, int queueCapacity) {
		super(corePoolSize, maximumPoolSize, keepAliveTime,
				TimeUnit.MILLISECONDS, 
			new LinkedBlockingDeque<>(queueCapacity),
				new CallerRunsPolicy());
		if(Build.VERSION.SDK_INT > 10) {
			// ThreadPoolExecutor throws IllegalArgumentException here if keepAliveTime is zero or
			// negative, so above SDK 10 a positive keep-alive is required.
			allowCoreThreadTimeOut(true);
		}
	}

	@Override
	public void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
	}

	@Override
	public void execute(Runnable command) {
		super.execute(command);

	}

}
