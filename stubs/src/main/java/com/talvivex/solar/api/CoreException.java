/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.api;

import org.slf4j.helpers.MessageFormatter;

public class CoreException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CoreException(String pattern, Object... args) {
		super(MessageFormatter.arrayFormat(pattern, args).getMessage());
	}
}
