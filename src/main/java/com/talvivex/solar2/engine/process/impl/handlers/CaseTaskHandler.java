/*
 * Routes a multi-way branch task. Each outgoing flow's condition is evaluated against the EL
 * context. The first flow whose condition is true decides the next task. If no condition holds,
 * the process ends instead of failing.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.el.ELEngine;
import com.talvivex.solar2.engine.process.Flow;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Stack;

/**
 * 分支处理器
 */
public class CaseTaskHandler
    extends DefaultTaskHandler
    implements TaskHandler {

    public CaseTaskHandler() {
    }

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {
        Flow[] flows = flowDepository.listFlowByProcessId(processId, task.getTaskId());

        // Flows are tried in the order the depository returns them and the first true condition
        // wins, so later matching flows are never taken.
        for (Flow f : flows) {
            boolean value = ELEngine.is(f.getCondition(), jContext);
            LOGGER.info("=>JUDGE {}.{} ({}) is {}", processId, task.getTaskId(), f.getCondition(), value);
            if (value) {
                return new TaskResult(processId, next(processId, f));
            }
        }
        // Unlike IfelseTaskHandler, an unmatched branch ends the process with Task.END_TASK rather
        // than throwing.
        LOGGER.warn("task {} not find branch!", task.getTaskId());
        return new TaskResult(processId, Task.END_TASK);
    }
}
