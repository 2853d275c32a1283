/*
 * Chooses between two outgoing flows by evaluating the task's expression. The next task is the one
 * whose flow condition, read as a boolean, equals the result. If neither matches, an
 * EngineException is thrown.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.el.ELEngine;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Flow;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Stack;

/**
 * 任务控制器
 */
public class IfelseTaskHandler
    extends DefaultTaskHandler
    implements TaskHandler {

    public IfelseTaskHandler() {
    }

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {
        // The condition sits on the task itself, not on its flows as in CaseTaskHandler.
        boolean value = ELEngine.is(task.getExpression(), jContext);
        LOGGER.info("=>JUDGE {}.{} ({}) is {}", processId, task.getTaskId(), task.getExpression(), value);

        Flow flows [] = flowDepository.listFlowByProcessId(processId, task.getTaskId());
        if(flows != null) {
            for (Flow f : flows) {
                // parseBoolean treats null and any text other than 'true' as false, so a flow with
                // no condition is taken when the expression is false.
                if(Boolean.parseBoolean(f.getCondition()) ==value){
                    return new TaskResult(processId, next(processId, f));
                }
            }
        }
        // Unlike CaseTaskHandler, a missing branch fails instead of ending the process.
        LOGGER.info("task {} condition is {}, not find branch!", task.getTaskId(), value);
        throw new EngineException("task {} condition is {}, not find branch!", task.getTaskId(),value);
    }
}
