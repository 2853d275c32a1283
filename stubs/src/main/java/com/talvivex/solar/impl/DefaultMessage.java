/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.SolarMessage;

import java.util.HashMap;

/** messageId, success and message are entries, so that they survive the JSON round trip; data is not. */
public class DefaultMessage extends HashMap<String, Object> implements SolarMessage {
	private static final long serialVersionUID = 1L;

	public static final String MESSAGE_ID = "messageId";
	public static final String SUCCESS = "success";
	public static final String MESSAGE = "message";

	private transient Object data;

	public String getMessageId() {
		return (String) get(MESSAGE_ID);
	}

	public void setMessageId(String messageId) {
		put(MESSAGE_ID, messageId);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/** A message is successful unless it is marked otherwise. */
	public boolean isSuccess() {
		return !Boolean.FALSE.equals(get(SUCCESS));
	}

	public void setSuccess(boolean success) {
		put(SUCCESS, success);
	}

	public String getMessage() {
		Object message = get(MESSAGE);
		return message == null ? null : message.toString();
	}

	public void setMessage(String message) {
		put(MESSAGE, message);
	}
}
