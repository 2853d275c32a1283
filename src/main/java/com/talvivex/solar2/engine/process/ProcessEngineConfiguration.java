/*
 * Holds the collaborators a process engine is built from: event and task services, task and flow
 * depositories, the expression manager, the listener executor and a bean map. They are set through
 * setters, and then buildProcessEngine hands this whole configuration to a remote or a local
 * engine depending on the remote flag. The debug and front-override flags are static, so setting
 * them on any instance changes the value seen by every configuration and by the static readers.
 */
package com.talvivex.solar2.engine.process;

import com.talvivex.solar2.engine.AbstractProcessEngine;
import com.talvivex.solar2.engine.process.impl.ExpressionManager;
import com.talvivex.solar2.engine.process.impl.ProcessEngineImpl;
import com.talvivex.solar2.engine.remote.impl.RemoteProcessEngineImpl;

import java.util.Map;

public class ProcessEngineConfiguration {
	
	/**
	 * Static and shared across instances; written by the instance method setDebug and read by the
	 * static enableDebug.
	 */
	protected static boolean debugMode = false;
	
	/**
	 * Static like debugMode; written by setFrontOverridDb and read by the static isFrontOverridDb.
	 */
	protected static boolean frontOverridDb = false;
	
	protected Map<Object, Object> beans;
	protected ExpressionManager expressionManager;
	protected EventService eventService;
	protected TaskDepository taskDepository;
	protected FlowDepository flowDepository;
	/**
	 * Defaults to "user" until setUserName replaces it.
	 */
	protected String userName = "user";
	protected ProcessListenerExcutor processListenerExcutor;
	protected TaskService taskService;
	/**
	 * Defaults to false, so buildProcessEngine builds the local engine unless setRemote(true) was
	 * called.
	 */
	protected boolean remote = false;

	/**
	 * Both engine types receive this configuration object itself, so the collaborators it reads
	 * must be set before this call. Each call creates a new engine.
	 */
	public AbstractProcessEngine buildProcessEngine() {
		if (remote) {
			return new RemoteProcessEngineImpl(this);
		} else {
			return new ProcessEngineImpl(this);
		}
	}

	public TaskService getTaskService() {
		return taskService;
	}

	public void setTaskService(TaskService taskService) {
		this.taskService = taskService;
	}

	public Map<Object, Object> getBeans() {
		return beans;
	}

	public ProcessListenerExcutor getProcessListenerExcutor() {
		return processListenerExcutor;
	}

	public void setProcessListenerExcutor(ProcessListenerExcutor processListenerExcutor) {
		this.processListenerExcutor = processListenerExcutor;
	}

	public void setBeans(Map<Object, Object> beans) {
		this.beans = beans;
	}

	public ExpressionManager getExpressionManager() {
		return expressionManager;
	}

	public void setExpressionManager(ExpressionManager expressionManager) {
		this.expressionManager = expressionManager;
	}

	public EventService getEventService() {
		return eventService;
	}

	public void setEventService(EventService eventService) {
		this.eventService = eventService;
	}

	public TaskDepository getTaskDepository() {
		return taskDepository;
	}

	public void setTaskDepository(TaskDepository taskDepository) {
		this.taskDepository = taskDepository;
	}

	public FlowDepository getFlowDepository() {
		return flowDepository;
	}

	public void setFlowDepository(FlowDepository flowDepository) {
		this.flowDepository = flowDepository;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * An instance method that writes a static field, so the value applies to every configuration
	 * at once.
	 */
	public void setDebug(boolean debug) {
		ProcessEngineConfiguration.debugMode = debug;
	}

	public static boolean enableDebug() {
		return debugMode;
	}

	public static boolean isFrontOverridDb() {
		return frontOverridDb;
	}

	public void setFrontOverridDb(boolean frontOverridDb) {
		ProcessEngineConfiguration.frontOverridDb = frontOverridDb;
	}

	public boolean isRemote() {
		return remote;
	}

	public void setRemote(boolean remote) {
		this.remote = remote;
	}
}
