/*
 * Completes one waiting event and resumes its flow: processEvent checks and closes the event, then
 * process continues the task traversal from the event's task using the caller's parameters.
 */
package com.talvivex.solar2.engine.remote.cmd;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.impl.handlers.DefaultTaskHandler;

import java.util.Map;

/**
 * task complete
 */
public class ProcessCompleteCmd extends AbstractProcessCmd<Void> {



	private static final long serialVersionUID = 1L;

	private long eventId;

	private String doneType;

	private Map<String, Object> param;

	/**
	 * Constructor
	 * 
	 * @param eventId
	 *            event's id
	 * @param doneType
	 *            done type
	 * @param param
	 *            parameters' content
	 * @see CommandContext
	 */
	public ProcessCompleteCmd(long eventId, String doneType, Map<String, Object> param, CommandContext commandContext) {
		this.commandContext = commandContext;
		this.eventId = eventId;
		this.doneType = doneType;
		this.param = param;
	}

	@Override
	public Void execute() {
		
		// Passing true enforces the event's time limit for user completions; completions with done
		// type timeout skip it inside processEvent.
		Event event = processEvent(doneType, eventId, param, true);
		LOGGER.info("=>CONTINUE {}.{}, event [{}], doneType {}.", event.getProcessId(), event.getTaskId(),
				event.getId(), doneType);

		ELContext jContext = new ELContext(commandContext.getBeans(), param);
		// The link id is always passed on, the parallel id only when above zero, so an event with
		// parallel id 0 leaves that key unset.
		jContext.put(DefaultTaskHandler.KEY_LINKID, event.getLinkId());
		if (event.getParallelId() > 0)
			jContext.put(DefaultTaskHandler.KEY_PARALLEL, event.getParallelId());

		process(event.getProcessId(), event.getFlowId(), event.getTaskId(), jContext);

		return null;
	}

}
