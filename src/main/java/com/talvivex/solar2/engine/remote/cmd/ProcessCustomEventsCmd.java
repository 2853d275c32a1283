/*
 * Returns a page of stored events matching the caller's filter map, which is passed unchanged to
 * EventService.listEvents.
 */
package com.talvivex.solar2.engine.remote.cmd;

import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.EventService;
import com.talvivex.solar2.engine.query.Pagination;

import java.util.Map;

/**
 * get custom events
 *
 */
public class ProcessCustomEventsCmd extends AbstractProcessCmd<Pagination<Event>> {

	private static final long serialVersionUID = 1L;
	private Map<String, Object> param;
	/**
	 * This field is separate from the inherited commandContext; the constructor sets this one and
	 * execute reads this one, not the inherited field.
	 */
	private CommandContext commandContext;

	/**
	 * constructor
	 * 
	 * @param param
	 *            parameter
	 * @param commandContext
	 *            command context container
	 * @see CommandContext
	 */
	public ProcessCustomEventsCmd(Map<String, Object> param, CommandContext commandContext) {
		this.param = param;
		this.commandContext = commandContext;
	}

	@Override
	public Pagination<Event> execute() {
		EventService eventService = commandContext.getProcessEngineConfiguration().getEventService();
		return eventService.listEvents(param);
		
	}

}
