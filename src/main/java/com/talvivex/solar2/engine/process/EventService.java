/*
 * Contract for storing and querying events, including creating and updating them. Events can be
 * listed by string condition, by process ids or by metadata map, and lists come back as Pagination
 * results. It can also look up the business data and business key tied to an event id.
 */
package com.talvivex.solar2.engine.process;

import com.talvivex.solar2.engine.query.Pagination;

import java.util.List;
import java.util.Map;

/**
 * 表达所有的存储操作
 *
 */
public interface EventService {

	public void create(Event event);

	public void update(Event event);

	public void updateStatus(Event event);

	public List<Long> listTimeoutEvents();

	public Pagination<Event> listEvents(String condition);

	public Pagination<Event> listEvents(String processIds, String condition);

	public Pagination<Event> queryEvents(Map<String, Object> metaInfo);

	public Event findPrepareEvent(String condition);

	public Object findBussinesById(long id);

	public Event findEventById(long id);

	public Event findFlowEventById(long id);

	/**
	 * Returns a long id from a count. The matching Parallel record is read by id with
	 * selectParallelById and written back with updateParallel.
	 */
	public long createParallelId(int count);

	public Parallel selectParallelById(Long id);

	public void updateParallel(Parallel parallel);

	public Pagination<Event> findEvents(String condition);

	public Pagination<Event> findTimeoutEvents(String condition);

	public String selectTaskBussinessKeyByEventId(long eventId);

	public Pagination<Event> listEvents(Map<String, Object> metaInfo);

	public Pagination<Map<String, String>> listPageEvents(Map<String, Object> metaInfo);

	public Map<String, Object> findBussinesObject(long id, Map<String, Object> metaInfo);

	public void updateLinkId(Event event);

}
