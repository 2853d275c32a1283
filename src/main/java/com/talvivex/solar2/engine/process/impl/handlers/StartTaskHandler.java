/*
 * Task handler for start tasks that refuses to process them.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Stack;

public class StartTaskHandler extends DefaultTaskHandler implements TaskHandler {

    @SuppressWarnings("unchecked")
    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {
        // Thrown on every call whatever the arguments, so a start task must never be dispatched
        // through this handler's process method.
        throw new EngineException("Unsupport method!");
    }
}
