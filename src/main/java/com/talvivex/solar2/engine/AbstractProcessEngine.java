/*
 * Base for process engines that holds a shared CommandContext and runs custom-event listing and
 * reload as command objects through CommandExecutor. Each command is built around that context, so
 * setCommandContext must be called before setTaskHandlerFactory or either command method.
 */
package com.talvivex.solar2.engine;

import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.ProcessEngine;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.process.ProcessListenerExcutor;
import com.talvivex.solar2.engine.process.impl.handlers.TaskHandlerFactoryImpl;
import com.talvivex.solar2.engine.query.Pagination;
import com.talvivex.solar2.engine.remote.cmd.ProcessCustomEventsCmd;
import com.talvivex.solar2.engine.remote.cmd.ProcessReloadCmd;

import java.util.Map;

public abstract class AbstractProcessEngine implements ProcessEngine {
	protected CommandContext commandContext;
	protected TaskHandlerFactoryImpl taskHandlerFactory;
	protected ProcessEngineConfiguration processEngineConfiguration;
	protected ProcessListenerExcutor processListenerExcutor;

	/**
	 * Copies the factory from the current context, so it must run after setCommandContext; a later
	 * context change is not picked up.
	 */
	public void setTaskHandlerFactory() {
		this.taskHandlerFactory = commandContext.getTaskHandlerFactory();
	}

	public CommandContext getCommandContext() {
		return commandContext;
	}

	public void setCommandContext(CommandContext commandContext) {
		this.commandContext = commandContext;
	}

	public Pagination<Event> listCustomEvents(Map<String, Object> param) {
		return CommandExecutor.execute(new ProcessCustomEventsCmd(param, commandContext));
	}

	@Override
	public void reload() {
		CommandExecutor.execute(new ProcessReloadCmd(commandContext));
	}

}
