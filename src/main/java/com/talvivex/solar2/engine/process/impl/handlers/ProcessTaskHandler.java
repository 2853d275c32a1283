/*
 * Starts a subprocess named by the task's expression. It pushes the current process and task onto
 * the call stack so EndTaskHandler can resume the parent, then begins at the subprocess's START
 * flow.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Stack;

/**
 * 任务控制器
 */
public class ProcessTaskHandler
    extends DefaultTaskHandler
    implements TaskHandler {

    public ProcessTaskHandler() {
    }

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {
        String subprocessId = task.getExpression();
        LOGGER.info("=>START SUB {}|{}", processId, subprocessId);

        // The push must happen before the switch; EndTaskHandler pops this frame when the
        // subprocess ends.
        stack.add(new TaskParameter(processId, task));

        // START is used as a pseudo task id to find the subprocess's entry flow.
        Task subTask = next(subprocessId, "START");

        return new TaskResult(subprocessId, subTask);
    }
}
