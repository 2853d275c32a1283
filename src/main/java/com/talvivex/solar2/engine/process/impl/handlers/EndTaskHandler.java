/*
 * Finishes a process or subprocess. With an empty call stack the top-level process is done and
 * null is returned. Otherwise the frame pushed by ProcessTaskHandler is popped, and execution
 * resumes in the parent process at the task after the subprocess task. In CENTER engine mode that
 * successor is resolved with its flow id.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.Constants;
import com.talvivex.solar2.engine.EnginProcess;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Stack;

/**
 * 任务控制器
 */
public class EndTaskHandler
    extends DefaultTaskHandler
    implements TaskHandler {

    public EndTaskHandler() {
    }

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext){
        // A null result here means the whole run has ended, not an error.
        if (stack.isEmpty()) {
            LOGGER.info("=>END {}", processId);
            return null;
        }

        // The popped frame carries the parent process id and the subprocess task that called into
        // this process.
        TaskParameter tp = stack.pop();

        LOGGER.info("=>END SUB {}|{}", tp.getProcessId(), processId);

        Task parentTask = null;
        // CENTER mode uses the flow-scoped lookup, which can also produce REMOTE_CASE tasks.
        if(Constants.getENGINE_MODE().equals(EnginProcess.CENTER)) {
        	parentTask = next(tp.getProcessId(),tp.getTask().getFlowId(),tp.getTask().getTaskId());
        }else {
            parentTask = next(tp.getProcessId(),tp.getTask().getTaskId());
        }
        return new TaskResult(tp.getProcessId(), parentTask);
    }
}
