/*
 * Runs a flow's tasks and closes stored events for the remote commands that extend it. process
 * walks the task tree depth-first, sending each task through processTask to the TaskHandler for
 * its type, wrapped in the task's listener hooks. processEvent checks an event's status, acting
 * user and time limit, marks it done, records its business object, saves it and fires the event
 * listener. Every method reads services through commandContext, which each subclass constructor
 * must set before execute runs.
 */
package com.talvivex.solar2.engine.remote.cmd;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.utils.bean.ObjectUtils;
import com.talvivex.solar.utils.bean.PropertyUtils;
import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.string.StringUtils;
import com.talvivex.solar2.engine.Command;
import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.EventService;
import com.talvivex.solar2.engine.process.MultiObject;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.ProcessEngineImpl;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.io.Serializable;
import java.util.Map;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * abstract command
 */
public abstract class AbstractProcessCmd<T> implements Command<T>, Serializable {

	public static final Logger LOGGER = LoggerFactory.getLogger(AbstractProcessCmd.class);
	private static final long serialVersionUID = 1L;
	protected CommandContext commandContext;


	/**
	 * handle task
	 * 
	 * @param processId
	 *            process's id
	 * @param flowId
	 *            flow's id
	 * @param taskId
	 *            task's id
	 * @param jContext
	 *            parameters' content
	 */
	protected void process(String processId, String flowId, String taskId, ELContext jContext) {
		// The first task is not looked up directly: it comes from calling next on the START
		// handler with the three ids.
		Task task = commandContext.getTaskHandlerFactory().getTaskHandlers("START").next(processId, flowId, taskId);

		// This parameter stack is shared by every handler call within one traversal.
		Stack<TaskParameter> stack = new Stack<TaskParameter>();
		Stack<ProcessTask> toDoList = new Stack<ProcessTask>();
		ProcessTask pTask = new ProcessTask(processId, task);


		// depth-first traversal of the task tree
		while (true) {

			// Child tasks take their process id from the TaskResult, while flowId is read from
			// each task itself.
			TaskResult result = processTask(stack, pTask.getProcessId(), pTask.getTask().getFlowId(),
					pTask.getTask(), jContext);

			if (result != null) {
				Task[] tasks = result.getTask();

				if (tasks != null) {

					// Children are pushed in reverse so they run in order: for tasks [A, B, C] the
					// pushes are C, B, A, so A is popped first and its own children run before B.
					for (int i = tasks.length - 1; i >= 0; i--) {
						toDoList.push(new ProcessTask(result.getProcessId(), tasks[i]));
					}
				}
			}

			if (toDoList.isEmpty()) {
				break;
			} else {
				pTask = toDoList.pop();
			}

		}

	}

	/**
	 * process the task
	 */
	protected TaskResult processTask(Stack<TaskParameter> stack, String processId, String flowId, Task task,
			ELContext jContext) {
		// An unknown task type aborts the whole traversal with EngineException.
		TaskHandler taskHandler = commandContext.getTaskHandlerFactory().getTaskHandlers(task.getType());

		if (taskHandler == null) {
			LOGGER.error("[{}] is not be supported", task.getType());
			throw new EngineException("[{}] is not be supported", task.getType());
		}
		// Listener hooks run only when the task names a non-blank listener, one before the handler
		// and one after it; if the handler throws, the after hook is skipped.
		if (task.getTaskListener() != null && task.getTaskListener().trim().length() > 0)
			commandContext.getProcessEngineConfiguration().getProcessListenerExcutor().doServiceTaskPreprocess(jContext,
					task);

		TaskResult result = taskHandler.process(stack, processId, flowId, task, jContext);

		if (task.getTaskListener() != null && task.getTaskListener().trim().length() > 0)
			commandContext.getProcessEngineConfiguration().getProcessListenerExcutor().doServiceTaskProcess(jContext,
					task);

		return result;
	}

	/**
	 * task to process together with its process id
	 *
	 */
	private static final class ProcessTask {
		/**
		 * process id
		 */
		private final String processId;
		/**
		 * task
		 */
		private final Task task;

		/**
		 * constructor
		 *
		 * @param processId
		 *            process's id
		 * @param task
		 *            task
		 */
		public ProcessTask(String processId, Task task) {
			super();
			this.processId = processId;
			this.task = task;
		}

		/**
		 * obtain process's id
		 *
		 * @return process's id
		 */
		public String getProcessId() {
			return processId;
		}

		/**
		 * obtain task
		 *
		 * @return task
		 */
		public Task getTask() {
			return task;
		}

	}


	/**
	 * Completes event eventId with doneType; noTimeout turns on the time limit check for user
	 * completions.
	 */
	protected Event processEvent(String doneType, long eventId, Map<String, Object> param, boolean noTimeout) {
		Event event = commandContext.getProcessEngineConfiguration().getEventService().findFlowEventById(eventId);
		if (event == null) {
			LOGGER.error("event {} not find!", eventId);
			throw new BasicException("error.event.notexist");
		}

		Object user = null;
		// Timeout completions skip the user, status and time checks, so user stays null and the
		// event is credited to SYSUSER below.
		if (!doneType.equals("timeout")) {
			user = getUserId(param);

			// getUserId throws instead of returning null, so user is set here: an event at status
			// 3, the status ProcessPrepareCmd stores with the claiming user, may be completed only
			// by that user, and any other event must still be at 0.
			if (event.getDone() == 3 && user != null) {
				String us = (String) user;
				if (!us.equals(event.getDoneUser())) {
					LOGGER.error("prepare event user isnot done user,{}!={}", event.getDoneUser(), us);
					throw new BasicException("error.user.notsame");
				}
			} else {
				if (event.getDone() != 0) {
					LOGGER.error("event {}.{} already done!", event.getTaskId(), eventId);
					throw new BasicException("error.event.done");
				}
			}

			if (user != null && noTimeout) {
				long t = event.getDate().getTime() - event.getStartDate().getTime();
				// A negative validSecond turns the limit off; with validSecond 60, dates 61000 ms
				// apart give 61000 > 60000 and the completion fails.
				if (event.getValidSecond() >= 0 && t > event.getValidSecond() * 1000) {
					LOGGER.error("event {}.{} timeout[{}ms]!", event.getTaskId(), eventId, t);
					throw new BasicException("error.event.timeout");
				}
			}
		}

		Task task = commandContext.getProcessEngineConfiguration().getTaskDepository().findTask(event.getTaskId(),
				event.getFlowId());
		if (task == null) {
			LOGGER.error("task {}[{}] not find!", event.getTaskId(), eventId);
			throw new EngineException("task {}[{}] not find!", event.getTaskId(),eventId);
		}

		// Set in memory only; these reach storage with update below.
		event.setDone(1);
		event.setDoneType(doneType);

		EventService eventService = commandContext.getProcessEngineConfiguration().getEventService();
		String[] ss = task.getBussinesKeys();
		if (ss == null) {
			LOGGER.debug("task {} has no bussines key, no bussines object to record", task.getTaskId());
		} else if (ss.length == 1) {
			Object o = param.get(task.getBussinesKey());
			if (o != null) {
				event.setDoneObject(ObjectUtils.toByteArray(o));
				event.setDoneDescription(StringUtils.parse(task.getBussinesDesc(), o));
			} else {
				LOGGER.warn("complete param [bussineskey : {}] not exist， get from database", task.getBussinesKey());
				// A value missing from param is loaded from storage and put back into param so the
				// listener's context below can see it.
				o = eventService.findBussinesById(eventId);
				if (o != null) {
					param.put(task.getBussinesKey(), o);
				}
			}

		} else {
			MultiObject m = new MultiObject();
			for (int i = 0; i < ss.length; i++) {
				Object o = param.get(ss[i]);
				if (o != null) {
					m.put(ss[i], o);
				}
			}

			// Only keys present in param are kept; if none are, param is replaced by the stored
			// business objects for the listener call.
			if (m.size() > 0) {
				event.setDoneObject(ObjectUtils.toByteArray(m));
				event.setDoneDescription(StringUtils.parse(task.getBussinesDesc(), m));
			} else {
				param = eventService.findBussinesObject(eventId, param);
			}

		}
		event.setDoneUser(user != null ? (String) user : ProcessEngineImpl.SYSUSER);
		// The event is saved before the listener is called.
		eventService.update(event);
		if (task.getListener() != null && task.getListener().trim().length() > 0) {
			ELContext jContext = new ELContext(commandContext.getBeans(), param);
			commandContext.getProcessEngineConfiguration().getProcessListenerExcutor().doEventProcess(jContext, task,
					event);
		}
		return event;

	}

	/**
	 * Lookup errors are logged and treated as no user; a missing or non-String value throws
	 * BasicException error.user.notlogin.
	 */
	public String getUserId(Map<String, Object> params) {
		Object obj = null;
		try {
			obj = PropertyUtils.getProperty(params, commandContext.getProcessEngineConfiguration().getUserName());
		} catch (Exception e) {
			LOGGER.warn("an exception occurred when get user from context", e);
		}
		if (obj == null) {
			LOGGER.error("update event, user not exist");
			throw new BasicException("error.user.notlogin");
		}
		if (!(obj instanceof String)) {
			LOGGER.error("the type of login id is wrong,expect java.lang.String,but now is {}", obj.getClass()
					.getName());
			throw new BasicException("error.user.notlogin");
		}
		return (String) obj;
	}

}
