/*
 * Engine exception for task routing failures, built with a message and cause.
 */
package com.talvivex.solar2.engine;

public class RouteTaskException extends EngineException {
	private static final long serialVersionUID = -6937143353787151065L;

	public RouteTaskException(String message, Throwable cause) {
		super(message, cause);
	}

}
