/*
 * Unit of work returning a typed result, run through CommandExecutor.
 */
package com.talvivex.solar2.engine;

public interface Command<T> {
	
	T execute();
	
}
