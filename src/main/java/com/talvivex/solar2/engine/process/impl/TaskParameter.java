/*
 * Immutable pair of a process id and a Task, fixed at construction through final fields and
 * exposed only through getters.
 */
package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar2.engine.process.Task;

/**
 * 子流程返回时继续的父流程任务
 */
public class TaskParameter {

	private final String processId;
	private final Task task;

	public TaskParameter(String processId, Task task) {
		this.processId = processId;
		this.task = task;
	}

	public String getProcessId() {
		return processId;
	}

	public Task getTask() {
		return task;
	}

}
