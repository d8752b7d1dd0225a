/*
 * Immutable single-value box: the value is fixed at construction and read back through get().
 */
package com.jalriro.util;

public class UnaryTuple<T>
{
	final T value;

	public UnaryTuple(T value)
	{
		this.value = value;
	}

	public T get()
	{
		return value;
	}
}
