package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.process.Task;

import java.util.Stack;

/**
 * 任务分派
 */
public interface TaskHandler {

	TaskResult process(Stack<TaskParameter> stack, String ruleId, Task task, ELContext context);

	TaskResult process(Stack<TaskParameter> stack, String ruleId, String userId, Task task, ELContext context);

	Task next(String taskId, String rule);

	Task next(String taskId, String rule, String flowId);
}
