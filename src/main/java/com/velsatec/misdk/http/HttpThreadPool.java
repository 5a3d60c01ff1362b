/*
 * Keeps a registry of at most 10 running HttpThreads keyed by URL and starts each admitted one as
 * its own thread. A URL already registered is not started again; instead its callback replaces the
 * running request's callback, so the latest caller receives the result. Entries leave only when
 * HttpThread.run calls removeThread.
 */
package com.velsatec.misdk.http;

import com.velsatec.misdk.utils.L;

import java.util.HashMap;
import java.util.Map;

public class HttpThreadPool {
	private static final String TAG = "HttpThreadPool";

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

	private static HttpThreadPool mPool = null;

	private static final int MAX_THREAD_NUM = 10;

	private HttpThreadPool() {
	}

	public static HttpThreadPool getHttpThreadPool() {
		if (mPool == null) {
			mPool = new HttpThreadPool();
		}
		return mPool;
	}

	public synchronized int addThread(HttpThread thread) {
		String key = thread.getKey();
		if (key != null) {
			if (mThreads.get(key) == null) {
				// With 10 URLs registered, a new one gets EN_POOL_FULL and is neither started nor
				// queued.
				if (mThreads.size() < MAX_THREAD_NUM) {
					mThreads.put(key, thread);
					thread.start();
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
