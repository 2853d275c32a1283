/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar;

/** An error the caller can act on; the message is its code, such as error.event.done. */
public class BasicException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BasicException(String code) {
		super(code);
	}
}
