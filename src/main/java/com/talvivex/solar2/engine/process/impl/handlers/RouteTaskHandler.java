/*
 * Runs a service route bean named by the task's expression. It copies every context parameter into
 * a new message, executes the route, and then moves on to the task's successor. Any failure inside
 * the route is rethrown as RouteTaskException.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.RouteTaskException;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Stack;

public class RouteTaskHandler
        extends DefaultTaskHandler
        implements TaskHandler {

    /**
     * Instantiates a new route task handler.
     */
    public RouteTaskHandler() {
    }

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext){
        LOGGER.info("=>EXECUTE {}.{}[{}].", processId, task.getTaskId(), task.getExpression());

        // The bean map is keyed by the task's expression; an unknown name yields null.
        ServiceRoute serviceRoute = (ServiceRoute) jContext.getBeans().get(task.getExpression());
        // The assert is checked only when the JVM runs with assertions enabled; otherwise a null
        // bean fails at the process call below.
        assert (serviceRoute != null);

        SolarMessage message = new DefaultMessage();
        // Only the context's params are copied, not its beans.
        message.putAll(jContext.getParams());
        try {
            serviceRoute.process(message);
        } catch (Exception e) {
            LOGGER.error("=>PROCESS {}.{}[{}] ERROR.", e, processId, task.getTaskId(), task.getExpression());
            throw new RouteTaskException("Process Service Route Error.", e);
        }

        LOGGER.info("=>OK {}.{}[{}].", processId, task.getTaskId(), task.getExpression());

        // The successor is resolved only after the route has run successfully.
        return new TaskResult(processId, next(processId, task.getTaskId()));
    }
}
