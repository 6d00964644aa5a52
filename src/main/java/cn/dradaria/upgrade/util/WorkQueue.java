/*
 * Lazily created singleton that owns one HandlerThread. add posts runnables to its looper, so they
 * run one at a time in post order, off the caller's thread. quit stops that looper while sInstance
 * stays set.
 */
package cn.dradaria.upgrade.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;

public class WorkQueue {
    private static final String TAG = WorkQueue.class.getSimpleName();

    private HandlerThread mThread;

    private Handler mHandler;

    private WorkQueue() {
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());

    }

    private static volatile WorkQueue sInstance = null;

    /**
     * Double-checked locking on a volatile field creates exactly one instance.
     */
    public static WorkQueue getInstance() {
        if (sInstance == null) {
            synchronized (WorkQueue.class) {
                if (sInstance == null) {
                    sInstance = new WorkQueue();
                }
            }
        }
        return sInstance;
    }

    public void add(Runnable r) {
        mHandler.post(r);
    }

    @SuppressLint("NewApi")
    public void quit() {
        mThread.quit();
    }

}
