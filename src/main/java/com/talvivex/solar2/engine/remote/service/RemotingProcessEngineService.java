/*
 * Contract for driving process work remotely: starting from a definition key and message,
 * completing, preparing or resetting an event by id, and querying events page by page.
 */
package com.talvivex.solar2.engine.remote.service;

import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.query.Pagination;
import com.talvivex.solar2.engine.remote.BizObject;

import java.util.Map;

public interface RemotingProcessEngineService {

	void start(String definitionKey, SolarMessage msg);

	void complete(long eventId, String doneType, Map<String, Object> value);

	Pagination<Event> listCustomEvents(Map<String, Object> param);

	Event prepare(long eventId, Map<String, Object> param);

	void reset(long eventId, Map<String, Object> vars);

	/**
	 * Returns the business object linked to the given event id.
	 */
	BizObject findBussinesObject(long eventId);

	Pagination<Map<String, String>> queryCustomPageEvents(Map<String, Object> param);

}
