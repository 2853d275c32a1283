/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.logging;

import org.slf4j.LoggerFactory;

public class LogFactory {

	public static Log getLogger(Class<?> clazz) {
		return new Log(LoggerFactory.getLogger(clazz));
	}
}
