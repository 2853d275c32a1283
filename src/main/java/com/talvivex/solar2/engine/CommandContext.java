/*
 * Shared state handed to commands: the engine configuration and the task handler factory, both set
 * by the caller.
 */
package com.talvivex.solar2.engine;

import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.process.impl.handlers.TaskHandlerFactoryImpl;

import java.util.Map;

public class CommandContext {
	protected ProcessEngineConfiguration processEngineConfiguration;
	protected TaskHandlerFactoryImpl taskHandlerFactory;
	protected Map<Object, Object> beans;

	/**
	 * Reads beans from the configuration rather than from the beans field, so the configuration
	 * must be set first or this throws NullPointerException.
	 */
	public Map<Object, Object> getBeans() {
		return this.processEngineConfiguration.getBeans();
	}

	public ProcessEngineConfiguration getProcessEngineConfiguration() {
		return processEngineConfiguration;
	}

	public void setProcessEngineConfiguration(ProcessEngineConfiguration processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
	}

	public TaskHandlerFactoryImpl getTaskHandlerFactory() {
		return taskHandlerFactory;
	}

	public void setTaskHandlerFactory(TaskHandlerFactoryImpl taskHandlerFactory) {
		this.taskHandlerFactory = taskHandlerFactory;
	}

}
