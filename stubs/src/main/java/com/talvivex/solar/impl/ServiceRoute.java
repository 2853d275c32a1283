/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;

import java.util.ArrayList;
import java.util.List;

/** A route: the message passes through its transformers, in order. */
public class ServiceRoute {

	private List<MessageTransformer> transformers = new ArrayList<MessageTransformer>();

	public SolarMessage process(SolarMessage message) {
		for (MessageTransformer transformer : transformers) {
			message = transformer.transformMessage(message);
		}
		return message;
	}

	public void setTransformers(List<MessageTransformer> transformers) {
		this.transformers = transformers;
	}
}
