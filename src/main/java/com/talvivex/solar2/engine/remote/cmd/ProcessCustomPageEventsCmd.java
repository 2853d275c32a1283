/*
 * Returns a page of events as string maps, passing the caller's filter map unchanged to
 * EventService.listPageEvents.
 */
package com.talvivex.solar2.engine.remote.cmd;

import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.process.EventService;
import com.talvivex.solar2.engine.query.Pagination;

import java.util.Map;

/**
 * get events' page
 *
 */
public class ProcessCustomPageEventsCmd extends AbstractProcessCmd<Pagination<Map<String, String>>> {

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
	 *            command context
	 * @see CommandContext
	 */
	public ProcessCustomPageEventsCmd(Map<String, Object> param, CommandContext commandContext) {
		this.param = param;
		this.commandContext = commandContext;
	}

	@Override
	public Pagination<Map<String, String>> execute() {
		EventService eventService = commandContext.getProcessEngineConfiguration().getEventService();
		return eventService.listPageEvents(param);
		
	}

}
