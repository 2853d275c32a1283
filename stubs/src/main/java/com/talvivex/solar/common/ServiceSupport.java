/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServiceSupport {

	protected final Logger LOGGER = LoggerFactory.getLogger(getClass());
}
