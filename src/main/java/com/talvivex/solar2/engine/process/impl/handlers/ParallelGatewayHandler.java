/*
 * Splits and joins parallel branches through a shared record in the event service. On the first
 * arrival no parallel id is in the context: a record is created for the number of outgoing flows
 * and every branch's first task is returned. On later arrivals the branch's business values are
 * merged into the record and saved. Only when the record's status equals one does the gateway
 * restore the merged values into the context and continue with its own successor.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.bean.ObjectUtils;
import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.process.Flow;
import com.talvivex.solar2.engine.process.Parallel;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 并行网关控制器，等待子任务执行完毕，返回继续执行
 */
public class ParallelGatewayHandler
    extends DefaultTaskHandler
    implements TaskHandler {

    public ParallelGatewayHandler() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {
        Flow flows[] = flowDepository.listFlowByProcessId(processId, task.getTaskId());

        List<Task> rets = new ArrayList<>();

        // The presence of KEY_PARALLEL is what separates the split pass from the join passes.
        Object pId = jContext.get(KEY_PARALLEL);
        if (pId == null) {
            // The number of outgoing flows is passed when the record is created, for example 3 for
            // a three-way split.
            long parallelId = eventService.createParallelId(flows.length);
            jContext.put(KEY_PARALLEL, parallelId);
            for (Flow f : flows) {
                rets.add(next(processId, f));
            }
        } else {
            Parallel parallel = eventService.selectParallelById((Long)pId);
            if(parallel.getBussinesObject()==null){
                parallel.setBussinesObject(new HashMap<>());
            }
            // Only values present in this branch's context are merged. A key missing here keeps
            // whatever an earlier branch stored.
            if (task.getBussinesKey()!= null) {

                for (String key : task.getBussinesKeys()) {
                    Object obj = jContext.get(key);
                    if (obj != null) {
                        parallel.getBussinesObject().put(key, obj);
                    }
                }
                // The merged map is serialized into the record's object bytes so that the update
                // call saves it.
                parallel.setObject(ObjectUtils.toByteArray(parallel.getBussinesObject()));

            }
            eventService.updateParallel(parallel);
            // Status is read from the record as loaded; a value of one marks the final arrival.
            if ((parallel.getStatus()-1) == 0) {
                jContext.remove(KEY_PARALLEL);
            	
            	// Merged values from all branches are copied back into the context before the join
            	// continues.
            	if(task.getBussinesKey()!= null) {
            		for (String key : task.getBussinesKeys()) {
                        jContext.put(key,parallel.getBussinesObject().get(key));
                    }
            		LOGGER.debug("parallel bussines object :{}", parallel.getBussinesObject().toString());
            	}
            
                rets.add(next(processId, task.getTaskId()));
            }
        }
        // On a join pass that is not final, rets is empty, so this branch returns no next task.
        return new TaskResult(processId, rets.toArray(new Task[rets.size()]));
    }
}
