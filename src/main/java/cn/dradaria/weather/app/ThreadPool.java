package cn.dradaria.weather.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import cn.dradaria.weather.task.WeatherTask;
import cn.dradaria.weather.utils.ZLog;

/**
 * Runs weather tasks in parallel on a fixed set of background threads. One city refresh queues
 * six or seven tasks at once, so the pool is as wide as that; further tasks wait in the queue.
 */
public class ThreadPool {

	private static final String TAG = "ThreadPool";

	private static final int POOL_SIZE = 6;

	private static ThreadPool mInstance;

	private final ExecutorService mExecutor;

	private ThreadPool() {
		mExecutor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "WeatherTask-" + mCount.getAndIncrement());
				// Daemon threads do not keep the process alive for pending network calls.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static synchronized ThreadPool getInstance() {
		if (mInstance == null) {
			mInstance = new ThreadPool();
		}
		return mInstance;
	}

	/**
	 * A null task is ignored. The task's listener is called on the pool thread.
	 */
	public void addTask(WeatherTask task) {
		if (task == null) {
			ZLog.w(TAG, "addTask but task is null");
			return;
		}
		mExecutor.execute(task);
	}
}
