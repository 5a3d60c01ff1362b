/*
 * Registers up to 50 HttpThreads by URL and runs each one's run() on an executor that starts as 10
 * fixed threads. modifyThreadPool swaps in a differently sized executor for later requests. A URL
 * already registered only gets its callback replaced; entries are removed by HttpThread.run when a
 * request ends. The cancel methods set a flag on the request's response handler instead of
 * stopping its thread.
 */
package com.velsatec.misdk.http;

import com.velsatec.misdk.utils.L;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpThreadPool2 {
	private static final String TAG = "HttpThreadPool2";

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

	private Map<String, HttpThread> mThreads = new HashMap<String, HttpThread>();

	private static HttpThreadPool2 mPool = null;

	private static final int MAX_THREAD_NUM = 50;

	/**
	 * 10 fixed threads plus a queue of 40 add up to MAX_THREAD_NUM; a full queue drops its oldest
	 * waiting runnable.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			10, 10, 20, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
					MAX_THREAD_NUM - 10), new ThreadPoolExecutor.DiscardOldestPolicy());
	
	private static volatile Executor sExecutor = THREAD_POOL_EXECUTOR;
	public synchronized void modifyThreadPool(int num) {
		Executor old = sExecutor;
		// For num = 4 this gives 4 core threads, 5 at most, and a queue of 46; num must stay
		// within 0 to 49, since a queue capacity below 1 makes ArrayBlockingQueue throw.
		sExecutor = new ThreadPoolExecutor(
				num, num + 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
						MAX_THREAD_NUM - num), new ThreadPoolExecutor.DiscardOldestPolicy());
		// shutdown lets tasks already handed to the old executor finish; the shared default is
		// never shut down.
		if (old != THREAD_POOL_EXECUTOR && old instanceof ThreadPoolExecutor) {
			((ThreadPoolExecutor) old).shutdown();
		}
	}

	private HttpThreadPool2() {
	}

	public static HttpThreadPool2 getHttpThreadPool() {
		if (mPool == null) {
			mPool = new HttpThreadPool2();
		}
		return mPool;
	}


	public void cancelTask(String key) {
		HttpThread thread = mThreads.get(key);
		if(thread!=null){
			thread.getHttpParam().getResponseHandler().setCancel(true);
		}
	}

	public synchronized void cancelTask1(String key) {
		Set<String> set = mThreads.keySet();
		// Matches by substring, so every registered URL containing key is flagged, unlike
		// cancelTask's exact lookup.
		for (String k : set) {
			if (k.contains(key)) {
				HttpThread thread = mThreads.get(k);
				if (thread != null) {
					thread.getHttpParam().getResponseHandler().setCancel(true);
				}
			}
		}
	}

	public synchronized int addThread(final HttpThread thread) {
		String key = thread.getKey();
		if (key != null) {
			if (mThreads.get(key) == null) {
				if (mThreads.size() < MAX_THREAD_NUM) {
					mThreads.put(key, thread);					
					sExecutor.execute(new Runnable() {
						@Override
						public void run() {
							thread.run();
						}
					});
					return EN_OK;
				} else {
					L.e("thread pool full");
					return EN_POOL_FULL;
				}
			} else {
				HttpCallback httpCallback = thread.getHttpParam()
						.getHttpCallback();
				((HttpThread) (mThreads.get(key))).getHttpParam().setCallback(
						httpCallback);
				L.e("request already exist");
				return EN_EXIST;
			}
		} else {
			L.e("key not exist");
			return EN_NO_KEY;
		}
	}

	public synchronized void removeThread(String key) {
		if (mThreads.get(key) != null) {
			mThreads.remove(key);
		}
	}
}
