/*
 * Lazily creates one process-wide pool of three worker threads shared by callers such as
 * LoadImageActivity.loadMedia. getInstance is synchronized, so concurrent first calls still create
 * a single pool.
 */
package com.quataren.exp.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool
{
	private final int MAX_VALUE = 3;

	private static ThreadPool mInstance;

	private ExecutorService mFixedThreadPoolExecutorService;

	private ThreadPool()
	{
		mFixedThreadPoolExecutorService = Executors.newFixedThreadPool(MAX_VALUE);
	}

	public static synchronized ThreadPool getInstance()
	{
		if (mInstance == null) mInstance = new ThreadPool();
		return mInstance;
	}

	public ExecutorService getFixedThreadPool()
	{
		return mFixedThreadPoolExecutorService;
	}

}
