/*
 * Dispatches expression evaluation and listener calls to beans looked up in a shared map. Spring
 * calls setApplicationContext first, then afterPropertiesSet wraps that context in a
 * SpringBeanFactoryProxyMap and stores it as the bean map, so the do* methods depend on that setup
 * or on an explicit setBeans call. Each listener method resolves the bean named by the task, logs
 * and throws EngineException when the lookup returns null, and otherwise delegates the context and
 * task to it.
 */
package com.talvivex.solar2.engine.remote.service.impl;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.el.ELEngine;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.EventListener;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskListener;
import com.talvivex.solar2.engine.remote.service.RemotingProcessClientService;
import com.talvivex.solar2.engine.spring.SpringBeanFactoryProxyMap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RemotingProcessClientServiceImpl
		implements RemotingProcessClientService, ApplicationContextAware, InitializingBean {

	protected final Logger LOGGER = LoggerFactory.getLogger(getClass());

	protected ApplicationContext applicationContext;

	/**
	 * Source of beans for both expression evaluation and listener lookup; null until
	 * afterPropertiesSet or setBeans runs, so listener calls made earlier fail with
	 * NullPointerException.
	 */
	protected Map<Object, Object> beans;

	@Override
	public Object doService(String expression, Map<String, Object> params) {
		// Both the bean map and the caller's params are handed to the EL context the expression is
		// evaluated against.
		ELContext jContext = new ELContext(beans, params);
		return ELEngine.eval(expression, jContext);
	}

	@Override
	public void doPreprocess(Map<String, Object> context, Task task) {
		// The task's task-listener value is the lookup key; a bean of another type makes this cast
		// throw ClassCastException.
		TaskListener listener = (TaskListener) beans.get(task.getTaskListener());

		// A missing bean becomes a logged EngineException instead of a NullPointerException on the
		// call below.
		if (listener == null) {
			LOGGER.error("[{}] task listener [{}] not exist!", task.getTaskId(), task.getTaskListener());
			throw new EngineException("[{}] task listener [{}] not exist!", task.getTaskId(), task.getTaskListener());
		}

		listener.preprocess(context, task);
	}

	@Override
	public void doProcess(Map<String, Object> context, Task task) {
		TaskListener listener = (TaskListener) beans.get(task.getTaskListener());

		if (listener == null) {
			LOGGER.error("[{}] task listener [{}] not exist!", task.getTaskId(), task.getTaskListener());
			throw new EngineException("[{}] task listener [{}] not exist!", task.getTaskId(), task.getTaskListener());
		}

		listener.process(context, task);
	}

	@Override
	public void doProcess(Map<String, Object> context, Task task, Event signalEvent) {
		// Signal events use the task's general listener key, not its task-listener key, and
		// require an EventListener bean.
		EventListener listener = (EventListener) beans.get(task.getListener());

		if (listener == null) {
			LOGGER.error("[{}] event listener [{}] not exist!", task.getTaskId(), task.getListener());
			throw new EngineException("[{}] event listener [{}] not exist!", task.getTaskId(), task.getListener());
		}

		listener.process(context, task, signalEvent);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Spring runs this after setApplicationContext, so the context wrapped here is already
		// set; it replaces any map supplied earlier through setBeans.
		setBeans(new SpringBeanFactoryProxyMap(applicationContext));
	}

	public Map<Object, Object> getBeans() {
		return beans;
	}

	public void setBeans(Map<Object, Object> beans) {
		this.beans = beans;
	}

}
