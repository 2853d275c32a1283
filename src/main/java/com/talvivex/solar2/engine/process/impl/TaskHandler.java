/*
 * Declares how a task is processed and how the next task is found, each with and without a flow
 * id; processing takes a stack of task parameters and returns a TaskResult.
 */
package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.process.Task;

import java.util.Stack;

/**
 * 任务分派
 */
public interface TaskHandler {

	TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext context);

	TaskResult process(Stack<TaskParameter> stack, String processId, String flowId, Task task, ELContext context);

	Task next(String processId, String taskId);

	Task next(String processId, String flowId, String taskId);
}
