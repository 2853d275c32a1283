/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.api;

import java.util.Map;

/** A message: its entries, plus data (the raw bytes on the wire), which is not an entry. */
public interface SolarMessage extends Map<String, Object> {

	String getMessageId();

	void setMessageId(String messageId);

	Object getData();

	void setData(Object data);

	boolean isSuccess();

	void setSuccess(boolean success);

	String getMessage();

	void setMessage(String message);
}
