/*
 * Submits Runnables to one shared cached thread pool and ties each to an AsyncRunnableTask that
 * holds its Future.
 */
package com.fennebex.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class AsyncTaskHelper
{
	private static final ExecutorService s_Executor = Executors.newCachedThreadPool();

	public static AsyncRunnableTask create()
	{
		return new AsyncRunnableTask();
	}

	public static AsyncRunnableTask execute(Runnable _runnable)
	{
		return execute(create(), _runnable);
	}

	public static AsyncRunnableTask execute(AsyncRunnableTask _task, Runnable _runnable)
	{
		// A task cancelled before this point is never submitted and comes back with no future.
		if (!_task.isCancelled())
		{
			_task.setFuture(s_Executor.submit(_runnable));
		}
		return _task;
	}
}
