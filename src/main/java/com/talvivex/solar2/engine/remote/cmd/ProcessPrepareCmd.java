/*
 * Claims a waiting event for the calling user: it checks the time limit and status, applies the
 * task's rights condition, then stores the user with status 3 so that only this user may later
 * complete or reset it. The returned event reports the outcome through its done value rather than
 * by throwing.
 */
package com.talvivex.solar2.engine.remote.cmd;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.utils.string.StringUtils;
import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.EventService;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskDepository;
import com.talvivex.solar2.engine.process.TaskRights;

import java.util.Map;

/**
 * prepare task
 *
 */
public class ProcessPrepareCmd extends AbstractProcessCmd<Event> {

	private static final long serialVersionUID = 1L;

	private long eventId;

	private Map<String, Object> param;

	/**
	 * constructor
	 * 
	 * @param eventId
	 *            event's id
	 * @param param
	 *            parameters content
	 * @param commandContext
	 *            command context container
	 * @see CommandContext
	 */
	public ProcessPrepareCmd(long eventId, Map<String, Object> param, CommandContext commandContext) {
		this.commandContext = commandContext;
		this.eventId = eventId;
		this.param = param;
	}

	@Override
	public Event execute() {
		
		return prepareEvent(eventId, param, true);
		
	}
	
	/**
	 * Returns null when the event is at neither 0 nor 3; this is checked after the time limit, so
	 * an expired event throws even when already done.
	 */
	private Event prepareEvent(long eventId, Map<String, Object> params, boolean noTimeout) {
		LOGGER.info("=> PREPARE eventid {}", eventId);
		EventService eventService = commandContext.getProcessEngineConfiguration().getEventService();
		Event event = eventService.findFlowEventById(eventId);
		if (event == null) {
			LOGGER.error("event {} not find!", eventId);
			throw new BasicException("error.event.notexist");
		}

		if (noTimeout) {
			long t = event.getDate().getTime() - event.getStartDate().getTime();
			if (event.getValidSecond() >= 0 && t > event.getValidSecond() * 1000) {
				LOGGER.error("event {}.{} timeout[{}ms]!", event.getTaskId(), eventId, t);
				throw new BasicException("error.event.timeout");
			}
		}

		if (event.getDone() != 0 && event.getDone() != 3) {
			return null;
		}

		TaskDepository taskDepository = commandContext.getProcessEngineConfiguration().getTaskDepository();
		LOGGER.info("=> getTask taskId={},flowId={}", event.getTaskId(), event.getFlowId());

		Task task = taskDepository.findTask(event.getTaskId(), event.getFlowId());
		if (task == null) {
			LOGGER.error("task {}[{}] not find!", event.getTaskId(), eventId);
			throw new EngineException("task {}[{}] not find!", event.getTaskId(),eventId);
			
		}

		TaskRights tr = taskDepository.findTaskRights(task.getRights());

		if (tr != null && tr.getDoCondition() != null) {

			// Builds the condition E.ID_=<eventId> and (rights_='<rights>' and (<doCondition
			// filled from params>)) for findPrepareEvent; when nothing matches, done is set to 2
			// in memory only and nothing is saved.
			StringBuilder sb = new StringBuilder();
			sb.append("E.ID_=").append(eventId).append(" and ");
			sb.append("(").append("rights_='").append(tr.getRights()).append("' and (")
					.append(StringUtils.parse(tr.getDoCondition(), TaskRights.sqlParams(params))).append("))");
			LOGGER.debug("prepare event rights expression : {}", sb.toString());

			Event event1 = eventService.findPrepareEvent(sb.toString());
			if (event1 == null) {
				event.setDone(2);
			}
		}

		String userid = getUserId(params);
		// Example: an event at 0 is stored as 3 with the user and returned at 0; the same user
		// preparing again gets 0 back; another user gets 3 back; an event set to 2 above is
		// returned as 2.
		if (event.getDone() == 3 && userid.equals(event.getDoneUser())) {
			event.setDone(0);
		} else if (event.getDone() == 0) {
			event.setDoneUser(userid);
			event.setDone(3);
			eventService.updateStatus(event);
			event.setDone(0);
		}
		return event;

	}



}
