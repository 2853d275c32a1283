/*
 * Entry point for running processes. It starts and executes them by string id, and completes,
 * prepares or resets an event by numeric id. It also returns events and their linked business data
 * as Pagination results built from map arguments, and has separate timeout and reload operations.
 */
package com.talvivex.solar2.engine.process;

import com.talvivex.solar2.engine.query.Pagination;

import java.util.Map;

public interface ProcessEngine {

	public void start(String id, Map<String, Object> map);

	public void execute(String id, Map<String, Object> map);

	public void complete(long id, String doneType, Map<String, Object> map);

	/**
	 * Overload of complete that also takes a noTimeout flag.
	 */
	public void complete(long id, String doneType, Map<String, Object> map, boolean noTimeout);

	public void timeout();

	public Event prepare(long id, Map<String, Object> map);

	public Event prepareEvent(long id, Map<String, Object> map);

	public void reset(long id, Map<String, Object> map);

	public Pagination<Event> listAllEvents(Map<String, Object> map);

	/**
	 * Marked deprecated; listAllEvents takes the same map without the id string.
	 */
	@Deprecated
	public Pagination<Event> listAllEventsByProcessIds(String id, Map<String, Object> map);

	public Pagination<Event> listCustomEvents(Map<String, Object> map);

	public Pagination<Event> queryEvents(Map<String, Object> map);

	public Object findBussinesObject(long id);

	public Map<String, Object> findBussinesObject(long id, Map<String, Object> map);

	public Pagination<Event> findEvents(Map<String, Object> map);

	public Pagination<Event> findTimeoutEvents(Map<String, Object> map);

	public Pagination<Event> queryCustomEvents(Map<String, Object> map);

	public Pagination<Map<String, String>> queryCustomPageEvents(Map<String, Object> map);

	public void reload();
}
