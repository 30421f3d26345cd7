/*
 * Base for runnables carrying a fixed id; equality and hashing use only class and id.
 */
package com.oe.platform.android.task;

/**
 * 带 ID 的可运行类
 *
 */
public abstract class IdRunnable implements Runnable {

	public final long id;

	public IdRunnable(long id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		IdRunnable that = (IdRunnable) o;
		return id == that.id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the way Long.hashCode does, consistent with equals.
		return (int) (id ^ (id >>> 32));
	}
}
