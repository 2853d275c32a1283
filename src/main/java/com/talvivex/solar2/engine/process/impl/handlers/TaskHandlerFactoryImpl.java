/*
 * Looks up task handlers by name in an injected map.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar2.engine.process.impl.TaskHandler;

import java.util.Map;

public class TaskHandlerFactoryImpl {

    protected Map<String, TaskHandler> taskHandlers;

    /**
     * Returns null for an unknown name; the map must be set beforehand, since calling get on an
     * unset field fails.
     */
    public TaskHandler getTaskHandlers(String name) {
        return taskHandlers.get(name);
    }

    public Map<String, TaskHandler> getTaskHandlers() {
        return taskHandlers;
    }

    public void setTaskHandlers(Map<String, TaskHandler> taskHandlers) {
        this.taskHandlers = taskHandlers;
    }
}
