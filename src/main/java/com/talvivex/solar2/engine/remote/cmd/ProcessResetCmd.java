/*
 * Releases an event that a user claimed with ProcessPrepareCmd, returning it to status 0 with an
 * empty done user.
 */
package com.talvivex.solar2.engine.remote.cmd;

import com.talvivex.solar.BasicException;
import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.EventService;

import java.util.Map;

public class ProcessResetCmd extends AbstractProcessCmd<Void>{

	private static final long serialVersionUID = 1L;
	
	private long eventId;

	private Map<String, Object> param;
	
	public ProcessResetCmd(long eventId, Map<String, Object> param, CommandContext commandContext){
		this.commandContext = commandContext;
		this.eventId = eventId;
		this.param = param;
	}

	@Override
	public Void execute() {
		LOGGER.info("=> RESET eventid {}", eventId);
				EventService eventService = commandContext.getProcessEngineConfiguration().getEventService();
				Event event = eventService.findFlowEventById(eventId);
				if (event == null) {
					LOGGER.error("event {} not find!", eventId);
					throw new BasicException("error.event.notexist");
				}

				// Only events at status 3 change; any other status returns without error and
				// without needing a logged-in user, since getUserId is called only inside this
				// branch. Only the claiming user may reset, and the change is saved with
				// updateStatus.
				if(event.getDone()==3){
					String us = getUserId(param);				
					if (!us.equals(event.getDoneUser())) {
						LOGGER.error("prepare event user isnot reset user,{}!={}", event.getDoneUser(), us);
						throw new BasicException("error.user.notsame");
					}
					event.setDoneUser("");
					event.setDone(0);
					eventService.updateStatus(event);
				}
		return null;
	}

}
