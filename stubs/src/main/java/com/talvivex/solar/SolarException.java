/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar;

public class SolarException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SolarException(String message) {
		super(message);
	}
}
