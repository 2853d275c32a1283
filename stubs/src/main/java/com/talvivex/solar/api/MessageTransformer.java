/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.api;

public interface MessageTransformer {

	SolarMessage transformMessage(SolarMessage source);
}
