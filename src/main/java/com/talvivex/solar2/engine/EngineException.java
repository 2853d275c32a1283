/*
 * Unchecked engine error whose message is built by SLF4J's MessageFormatter, which replaces each
 * {} in the pattern with the next argument.
 */
package com.talvivex.solar2.engine;

import org.slf4j.helpers.MessageFormatter;

/**
 * 引擎异常，消息中的{}按顺序替换为参数
 */
public class EngineException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EngineException(String pattern, Object... args) {
		super(MessageFormatter.arrayFormat(pattern, args).getMessage());
	}

	public EngineException(String message, Throwable cause) {
		super(message, cause);
	}

}
