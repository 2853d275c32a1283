/*
 * Closes every event the event service lists as timed out by running a ProcessCompleteCmd with
 * done type timeout for each one.
 */
package com.talvivex.solar2.engine.remote.cmd;

import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.CommandExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * task timeout
 *
 */
public class ProcessTimeOutCmd extends AbstractProcessCmd<Void> {

	private static final long serialVersionUID = 1L;

	/**
	 * constructor
	 * 
	 * @param commandContext
	 *            command context container
	 * @see CommandContext
	 */
	public ProcessTimeOutCmd(CommandContext commandContext) {
		this.commandContext = commandContext;
	}

	@Override
	public Void execute() {
		
		List<Long> ids = commandContext.getProcessEngineConfiguration().getEventService().listTimeoutEvents();			
		for (Long id : ids) {
			LOGGER.info("event[{}] timeout!", id);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("doneType", "timeout");
			// Each completion runs as its own executed command and is credited to the system user;
			// an exception from one ends the loop for the remaining ids.
			CommandExecutor.execute(new ProcessCompleteCmd(id, "timeout", data, commandContext));
		}

		return null;

	}

}
