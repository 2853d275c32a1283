/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;

public class DefaultEvent implements SolarEvent {

	private SolarMessage message;

	public SolarMessage getMessage() {
		return message;
	}

	public void setMessage(SolarMessage message) {
		this.message = message;
	}
}
