package com.fennebex.utils;

/**
 * Implemented by objects that hold listeners, handlers or system resources that must be let go
 * when their owner goes away.
 */
public interface Disposable
{
	/**
	 * Lets go of what the object holds; its owner calls it when done.
	 */
	void dispose();
}
