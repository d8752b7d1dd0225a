/*
 * A one-shot value holder: callbacks passed to done() wait in a queue until resolve() supplies the
 * value, and then each runs once. Calls to done() made after resolution run at once on the
 * caller's thread. A latch lets block() wait for resolution, and pure() returns an instance that
 * is already resolved.
 */
package com.jalriro.util;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class Deferred<T>
{
	private static enum State {
		PENDING, RESOLVED
	};

	public static interface Callback<U> {
		void call(U value);
	}

	State state = State.PENDING;
	ArrayList<Callback<T>> queue = new ArrayList<Callback<T>>();
	T resolution = null;
	CountDownLatch latch = new CountDownLatch(1);

	public Deferred<T> done(Callback<T> r)
	{
		synchronized (this) {
			switch (state) {
			case PENDING:
				queue.add(r);
				break;
			case RESOLVED:
				r.call(resolution);
				break;
			}
		}

		return this;
	}

	public boolean resolve(T value)
	{
		ArrayList<Callback<T>> callbacks;
		synchronized (this) {
			// Only the first resolve wins; later calls return false and leave the stored value and
			// callbacks untouched.
			if (state == State.RESOLVED)
				return false;
			resolution = value;
			state = State.RESOLVED;
			callbacks = queue;
			// Safe because done() never touches the queue once the state is RESOLVED.
			queue = null; // Deallocate for gc evaluation
		}
		// Queued callbacks run after the lock is released, so other threads can enter done() or
		// resolve() while they execute.
		latch.countDown();

		for (Callback<T> r : callbacks)
			r.call(resolution);

		return true;
	}

	public T get()
	{
		// Returns null without waiting if the value is not yet resolved.
		return resolution;
	}

	public T block()
		throws InterruptedException
	{
		latch.await();
		return get();
	}

	public static <V> Deferred<V> pure(V val)
	{
		final Deferred<V> defer = new Deferred<V>();
		defer.resolve(val);
		return defer;
	}
}
