/*
 * Starts a sub-process named by the task expression "processId#flowId". It pushes the current
 * process and task onto the shared stack so that the caller can be resumed later, then returns the
 * first task after START in the sub flow, under the sub-process id.
 */
package com.talvivex.solar2.engine.remote.process.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;
import com.talvivex.solar2.engine.process.impl.handlers.DefaultTaskHandler;

import java.util.Stack;

public class RemoteProcessTaskHandler extends DefaultTaskHandler implements TaskHandler {

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, String flowId, Task task, ELContext jContext) {
        String expression = task.getExpression();

        LOGGER.info("=>SUB expression={}", expression);

        // Without a '#' the sub-process and flow ids cannot be separated, so the expression is
        // rejected.
        if (expression.indexOf("#") == -1) {
            LOGGER.error("[{}.{}] SUB Expression   [{}] Format error !", processId, flowId, expression);
            throw new EngineException("[{}.{}] SUB Expression   [{}] Format error !", processId, flowId, expression);
        }

        // For "P2#F1", subs[0] is "P2" and subs[1] is "F1"; any further '#' parts are ignored.
        String[] subs = expression.split("#");

        String subprocessId = subs[0];

        String subflowId = subs[1];

        LOGGER.info("=>START SUB {}.{}|{}.{}", processId, flowId, subprocessId, subflowId);

        // The return point must be pushed before the sub flow is entered, so that the current
        // process can be resumed from the stack.
        stack.add(new TaskParameter(processId, task));

        Task subTask = next(subprocessId, subflowId, "START");

        return new TaskResult(subprocessId, subTask);
    }

}
