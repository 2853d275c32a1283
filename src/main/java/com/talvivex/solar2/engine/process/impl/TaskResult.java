/*
 * Holds the outcome of running a task: the process id and the tasks produced, kept as the varargs
 * array given to the constructor.
 */
package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar2.engine.process.Task;

public class TaskResult {

	private String  processId;
	private Task[]  task;
	
	public TaskResult(String processId, Task... task){
		this.processId=processId;
		this.task=task;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public Task[] getTask() {
		return task;
	}

	public void setTask(Task[] task) {
		this.task = task;
	}
	
	
}
