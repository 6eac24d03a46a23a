package com.fennebex.helper;

import java.util.concurrent.Future;

/**
 * A Runnable's run on a background thread (started by AsyncTaskHelper) that its owner can cancel;
 * the Runnable checks isCancelled() itself.
 */
public class AsyncRunnableTask
{
	private volatile boolean m_Cancelled = false;
	private volatile Future<?> m_Future;

	void setFuture(Future<?> _future)
	{
		m_Future = _future;
	}

	public boolean isCancelled()
	{
		return m_Cancelled;
	}

	public boolean cancel(boolean _mayInterruptIfRunning)
	{
		// Set before touching the future, so execute never submits a task cancelled earlier.
		m_Cancelled = true;
		Future<?> future = m_Future;
		// Not yet submitted: nothing to stop, so this counts as success.
		return future == null || future.cancel(_mayInterruptIfRunning);
	}
}
