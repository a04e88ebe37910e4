/*
 * Contract for a task that can be asked to cancel and then checked.
 */
package com.quataren.common.net;

public interface IAsyncTask {
	public boolean isCancelled();
	public void cancel();
}
