/*
 * Chooses the next step of a case node by evaluating the expression of each outgoing branch task
 * against the EL context and following the first one that is true. A branch task id has the form
 * "source|target", and the target is looked up in the same flow, with "END" ending the process.
 * When no branch is true, the node logs a warning and ends the flow.
 */
package com.talvivex.solar2.engine.remote.process.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.el.ELEngine;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;
import com.talvivex.solar2.engine.process.impl.handlers.DefaultTaskHandler;

import java.util.List;
import java.util.Stack;

/**
 * 判断类型的节点（CProcessHanlder）,下面分支条件由task决定，只需要处理task，就可以了
 */
public class RemoteCaseTaskHandler extends DefaultTaskHandler implements TaskHandler {

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, String flowId, Task task, ELContext jContext) {

        // The returned list order decides priority: when several expressions are true, only the
        // first one is followed.
        List<Task> tasks = taskDepository.findTasks(task.getTaskId(), flowId);

        for (Task t : tasks) {

            boolean value = ELEngine.is(t.getExpression(), jContext);
            LOGGER.info("=>JUDGE {}.{}.{} ({}) is {}", processId, flowId, t.getTaskId(), t.getExpression(), value);

            if (value) {
                // For a branch id such as "A|B", subs[1] is "B", the task to continue with.
                String[] subs = t.getTaskId().split("\\|");

                if (subs[1].equals("END")) return new TaskResult(processId, Task.END_TASK);
                return new TaskResult(processId, taskDepository.findTask(subs[1], flowId));
            }
        }

        LOGGER.warn("task {} not find branch!", task.getTaskId());

        // No true branch ends the flow rather than throwing.
        return new TaskResult(processId, Task.END_TASK);
    }
}
