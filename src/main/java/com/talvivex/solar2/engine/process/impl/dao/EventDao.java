/*
 * Declares the persistence operations for process events, their history copies, and
 * parallel-gateway records; no implementation is given here. Events are read by id, by a condition
 * string, by a sample Event or by a parameter map. Parallel records are inserted, read by id and
 * updated.
 */
package com.talvivex.solar2.engine.process.impl.dao;

import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.Parallel;

import java.util.List;
import java.util.Map;

public interface EventDao {

    public void insertEvent(Event event);
    public void insertEventHis(Event event);
    public List<Event> selectEvent(String condition);
    public Event selectEventById(long eventId);
    public Event selectPrepareEvent(String condition);
    public void updateEvent(Event event);
    public void updateEventHis(Event event);
    public Event selectBussinesById(long eventId);
    public Event selectFlowEventById(long eventId);
	/**
	 * Returns event ids rather than Event objects, so each event has to be loaded separately, for
	 * example with selectEventById.
	 */
	public List<Long> selectTimeoutEvents();
    public void updateStatus(Event event);
    public void updateStatusHis(Event event);
    public void deleteEventById(Event event);
    public List<Event> queryEvents(Event event);

    /**
     * Returns a Long for the inserted parallel record, while selectParallel takes a primitive long
     * id.
     */
    public Long insertParallel(Parallel parallel);
    public Parallel selectParallel(long parallelId);
    public void updateParallel(Parallel parallel);

    public List<Event> findEvent(String condition);
    public List<Event> findCustomEvent(Event event);
    public List<Event> findTimeoutEvent(String condition);
    public String selectTaskBussinessKeyByEventId(long eventId);
    public List<Event> selectEventByProcessIds(Map params);
    public void updateLinkId(Event event);
}
