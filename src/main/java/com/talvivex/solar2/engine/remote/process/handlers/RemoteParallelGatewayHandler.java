/*
 * Forks and joins parallel branches using a parallel record kept by the event service. On the
 * first visit, when no parallel id is in the context, it creates a record sized by the number of
 * outgoing flows, stores its id under KEY_PARALLEL and returns the next task of every flow. On
 * later visits it merges the task's business-key values from the context into the record's
 * business object and saves it; when the record's status equals 1 it clears the parallel id,
 * copies the merged values back into the context and continues after the gateway, otherwise it
 * returns no tasks.
 */
package com.talvivex.solar2.engine.remote.process.handlers;

import com.talvivex.solar.utils.bean.ObjectUtils;
import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.process.Flow;
import com.talvivex.solar2.engine.process.Parallel;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;
import com.talvivex.solar2.engine.process.impl.handlers.DefaultTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 并行合并
 */
public class RemoteParallelGatewayHandler extends DefaultTaskHandler implements TaskHandler {

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, String flowId, Task task, ELContext jContext) {

        // Looks up the flows leaving this gateway; their count sets the size of the parallel
        // record.
        Flow[] flows = flowDepository.listFlowByProcessId(processId, task.getTaskId());

        List<Task> rets = new ArrayList<Task>();

        Object pId = jContext.get(KEY_PARALLEL);
        if (pId == null) {
            long parallelId = eventService.createParallelId(flows.length);

            jContext.put(KEY_PARALLEL, parallelId);

            for (Flow f : flows) {
                rets.add(next(processId, flowId, f));
            }
        } else {

            Parallel parallel = eventService.selectParallelById((Long) pId);

            // A record seen for the first time has no business map yet, so one is created before
            // values are merged in.
            if (parallel.getBussinesObject() == null) parallel.setBussinesObject(new HashMap<String, Object>());

            if (task.getBussinesKey() != null) {
                for (String s : task.getBussinesKeys()) {
                    Object o = jContext.get(s);
                    if (o != null) parallel.getBussinesObject().put(s, o);
                }

                // The merged map is serialized into the record's object field so that
                // updateParallel stores the values collected so far.
                parallel.setObject(ObjectUtils.toByteArray(parallel.getBussinesObject()));
            }

            eventService.updateParallel(parallel);

            // Same as status == 1; only then is the join treated as complete and the flow
            // continues.
            if (parallel.getStatus() - 1 == 0) {
                jContext.remove(KEY_PARALLEL);

                if (task.getBussinesKey() != null) {
                    for (String s : task.getBussinesKeys()) {
                        jContext.put(s, parallel.getBussinesObject().get(s));
                    }

                    LOGGER.debug("parallel bussines object :{}", parallel.getBussinesObject().toString());
                }
                rets.add(next(processId, flowId, task.getTaskId()));
            }
        }

        // When the join is not yet complete, rets is empty and an empty task array is returned.
        return new TaskResult(processId, rets.toArray(new Task[rets.size()]));
    }
}
