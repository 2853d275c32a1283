/*
 * Closes one pass of a collection loop by sending control back to the matching FORSTART task. That
 * task then binds the next element or leaves the loop.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Stack;

/**
 * 任务控制器
 */
public class ForEndTaskHandler
        extends DefaultTaskHandler
        implements TaskHandler {

    public ForEndTaskHandler() {
    }

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {

        LOGGER.info("=>ITERATOR END {}.{} ", processId, task.getTaskId());

        // The FOREND's expression must hold the FORSTART task id, because ForStartTaskHandler
        // stores the iterator under KEY_ITERATOR plus its own task id.
        Object obj = jContext.get(KEY_ITERATOR + task.getExpression());
        if (obj == null) {
            throw new EngineException("{} there is not FORSTART for FOREND!", task.getTaskId());
        }
        ForIterator iter = (ForIterator)obj;
        // startTask is the FORSTART task itself, so it is re-run and advances the shared iterator.
        return new TaskResult(processId, iter.startTask);
    }
}
