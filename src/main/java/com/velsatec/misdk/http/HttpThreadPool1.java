/*
 * Runs queued HttpThreads one at a time in arrival order: addThread appends a URL-keyed wrapper to
 * a deque, and scheduleNext hands the head to a shared executor only while no task is active. Each
 * wrapper calls scheduleNext in a finally block, so the next task starts when the previous one
 * ends, even if it threw. removeTask drops a queued match or, with none, sets
 * Constants.interruptUpload; addThread clears that flag once nothing is active or the active
 * task's callback is null, as cancelAllTask leaves it.
 */
package com.velsatec.misdk.http;

import com.velsatec.misdk.app.Constants;
import com.velsatec.misdk.utils.L;

import java.util.ArrayDeque;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpThreadPool1 {
	private static final String TAG = "HttpThreadPool1";

	/**
	 * 操作发生未知错误
	 */
	public static final int EN_UNKNOWN = -1;

	/**
	 * 成功
	 */
	public static final int EN_OK = 0;

	/**
	 * 请求的 key 不存在
	 */
	public static final int EN_NO_KEY = -2;

	/**
	 * 线程池已满
	 */
	public static final int EN_POOL_FULL = -3;

	/**
	 * 请求已存在
	 */
	public static final int EN_EXIST = -4;

	private static HttpThreadPool1 mPool = null;

	private static final int MAX_THREAD_NUM = 10;

	private HttpThreadPool1() {
	}

	public static HttpThreadPool1 getHttpThreadPool() {
		if (mPool == null) {
			mPool = new HttpThreadPool1();
		}
		return mPool;
	}

	final ArrayDeque<MyRunnable> mTasks = new ArrayDeque<MyRunnable>();
	MyRunnable mActive;

	/**
	 * 3 core threads, up to 20, with idle extras ending after 20 s; the queue holds 10 and, when
	 * full, the oldest waiting runnable is dropped.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(3, 20, 20, TimeUnit.SECONDS,
	        new ArrayBlockingQueue<Runnable>(MAX_THREAD_NUM), new ThreadPoolExecutor.DiscardOldestPolicy());
	
	public synchronized void removeTask(String key) {
		Object[]arrs = mTasks.toArray();
		// Scans a snapshot newest-first and removes only the first queued task whose key contains
		// the given text, e.g. "a.jpg" matches a URL ending in it.
		for(int i=mTasks.size()-1; i>=0; i--) {
			MyRunnable runnable = (MyRunnable) arrs[i];
			if(runnable.getKey().contains(key)) {
				mTasks.remove(runnable);
				return ;
			}
		}
		// no queued task matched, so the running upload has to be interrupted
		Constants.interruptUpload = true;
	}

	public synchronized void cancelAllTask() {
		mTasks.clear();
		L.e("cancelAllTask.....");
		if (mActive != null) {
			mActive.thread.getHttpParam().setCallback(null);
		}
	}

	public synchronized int addThread(HttpThread thread) {
		if (Constants.interruptUpload) {
			if (mActive != null) {
				if (mActive.thread.getHttpParam().getHttpCallback() == null) {
					Constants.interruptUpload = false;
				}
			} else {
				Constants.interruptUpload = false;
			}
		}
		String key = thread.getKey();

		Object[]arrs = mTasks.toArray();
		L.e("threadPool size--" + mTasks.size());

		// Only queued tasks are compared; the running one was polled out of mTasks into mActive,
		// so its URL can be queued again.
		for(int i=mTasks.size()-1; i>=0; i--) {
			MyRunnable runnable = (MyRunnable) arrs[i];
			if (key != null && key.equals(runnable.getKey())) {
				return EN_OK;
			}
		}

		if (key != null) {
			mTasks.offer(new MyRunnable(key, thread));
		}
		if (mActive == null) {
			scheduleNext();
		}
		return EN_OK;
	}

	protected synchronized void scheduleNext() {
		// An empty deque sets mActive to null, so the next addThread starts its task at once.
		if ((mActive = mTasks.poll()) != null) {
			THREAD_POOL_EXECUTOR.execute(mActive);
		}
	}

	class MyRunnable implements Runnable {
		String key;
		HttpThread thread;

		public MyRunnable(String key, HttpThread thread) {
			this.key = key;
			this.thread = thread;
		}

		public void run() {
			try {
				thread.run();
			} finally {
				scheduleNext();
			}
		}
		
		public String getKey(){
			return key;
		}
	}
}
