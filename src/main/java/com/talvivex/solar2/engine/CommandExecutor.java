/*
 * Runs a command on the calling thread, returning its result.
 */
package com.talvivex.solar2.engine;

public class CommandExecutor {

	public static <T> T execute(Command<T> command) {
		return command.execute();
	}

}
