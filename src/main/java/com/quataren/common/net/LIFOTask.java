/*
 * A FutureTask that takes a creation sequence number from a counter shared by every instance.
 * compareTo orders tasks by that number, so a newer task compares greater, and a pool can use this
 * to run the newest task first.
 */
package com.quataren.common.net;

import java.util.concurrent.FutureTask;

public final class LIFOTask extends FutureTask<Object> implements Comparable<LIFOTask> {
	private static int counter = 0;
	private int priority;
	private String name;

	public LIFOTask(Runnable runnable) {
		this(runnable, null);
	}

	public LIFOTask(Runnable runnable, String name) {
		super(runnable, null);
		this.priority = counter++;
		this.name = name;

	}

	@Override
	public int compareTo(LIFOTask other) {
		return priority > other.priority ? 1 : (priority < other.priority ? -1 : 0);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
