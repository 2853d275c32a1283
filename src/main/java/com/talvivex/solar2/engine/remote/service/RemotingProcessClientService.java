/*
 * Contract for evaluating an expression with caller parameters, and for handing a task and a
 * shared context map to listener preprocessing or processing steps.
 */
package com.talvivex.solar2.engine.remote.service;

import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.Task;

import java.util.Map;

public interface RemotingProcessClientService {

	Object doService(String expression, Map<String, Object> params);

	void doPreprocess(Map<String, Object> context, Task task);

	void doProcess(Map<String, Object> context, Task task);

	/**
	 * Variant that passes a signal event along with the task.
	 */
	void doProcess(Map<String, Object> context, Task task, Event signalEvent);

}
