/*
 * Runs a service task by evaluating its expression against the process context, optionally keeping
 * the result in that context, and handing back the task that follows it.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.el.ELEngine;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Stack;

public class ServiceTaskHandler extends DefaultTaskHandler implements TaskHandler {

    @SuppressWarnings("unchecked")
    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {
        LOGGER.info("=>EXECUTE {}.{}[{}].", processId, task.getTaskId(), task.getExpression());
        // The result is kept only when the task names a return value; otherwise it is dropped
        // after evaluation.
        Object result = ELEngine.eval(task.getExpression(), jContext);
        if (task.getReturnValue() != null) {
            jContext.put(task.getReturnValue(), result);
        }
        LOGGER.info("=>OK {}.{}[{}].", processId, task.getTaskId(), task.getExpression());
        return new TaskResult(processId, new Task[] { next(processId, task.getTaskId()) });
    }
}
