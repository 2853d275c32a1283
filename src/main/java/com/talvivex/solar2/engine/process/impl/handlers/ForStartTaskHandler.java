/*
 * Drives a loop over a collection taken from the EL context. On first entry it builds a
 * ForIterator and stores it in the context under the task's key. Each pass binds the next element
 * to the loop variable and continues into the body. Once the iterator is exhausted, it removes the
 * stored state and jumps past the matching FOREND task, which it finds by scanning the process's
 * flows. ForEndTaskHandler closes the loop by returning control here.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Flow;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Collection;
import java.util.List;
import java.util.Stack;

/**
 * 任务控制器
 */
public class ForStartTaskHandler
        extends DefaultTaskHandler
        implements TaskHandler {

    public ForStartTaskHandler() {
    }

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {
        String expression = task.getExpression();
        if (expression == null) {
            throw new EngineException("{} TYPE_FORSTART expression is null", task.getTaskId());
        }
        ForIterator iter = null;
        // The expression has the form name:contextKey; for example, item:orders binds each element
        // of the context value orders to item.
        int pos = expression.indexOf(':');
        String key = expression.substring(0, pos);

        // A stored iterator means this is a later pass, so the collection is not read again and
        // iteration resumes where it stopped.
        Object iterObj = jContext.get(KEY_ITERATOR + task.getTaskId());

        if (iterObj == null) {
            LOGGER.info("=>FOR START {}.{} ({})", processId, task.getTaskId(), task.getExpression());
            Object data = jContext.get(expression.substring(pos + 1));
            // Only a java.util.Collection is accepted; a missing value or any other type fails on
            // entry.
            if (data == null || !(data instanceof Collection)) {
                throw new EngineException("{} TYPE_FORSTART expression's object not exist!", task.getTaskId(), task.getExpression());
            }
            iter = new ForIterator();
            iter.data = (Collection) data;
            iter.iter = iter.data.iterator();
            iter.childKey = key;
            iter.startTask = task;
        } else {
            iter = (ForIterator) iterObj;
        }

        if (iter.iter.hasNext()) {
            LOGGER.info("=>ITERATOR START {}.{} ", processId, task.getTaskId());

            // The iterator is stored again on each pass so that ForEndTaskHandler finds it.
            jContext.put(key, iter.iter.next());
            jContext.put(KEY_ITERATOR + task.getTaskId(), iter);

            return new TaskResult(processId, next(processId, task.getTaskId()));
        }

        LOGGER.info("=>FOR END {}.{} ({})", processId, task.getTaskId(), task.getExpression());
        // Removing the state means a later entry into this loop starts again from the first
        // element.
        jContext.remove(KEY_ITERATOR + task.getTaskId());

        return new TaskResult(processId, findForEnd(processId,task.getTaskId()));
    }

    /**
     * Scans the process's flows for a task whose expression equals this FORSTART id, that is, the
     * matching FOREND. It returns that task's successor, so the body is skipped once the
     * collection is exhausted.
     */
    protected Task findForEnd(String processId,String taskId){
        List<Flow> flows = flowDepository.listFlowByProcessId(processId);
        Task t ;
        for(Flow f : flows){
            // START is a pseudo-source, not a stored task, so it is skipped before the task
            // lookup, which would otherwise throw.
            if("START".equals(f.getSource())){
                continue;
            }
            t = taskDepository.findTask(f.getSource());
            if(t == null){
                LOGGER.error("=>ERROR {}.{} not exist in engine_task !",processId,f.getSource());
                throw new EngineException("{}.{} not exist in engine_task!", processId, f.getSource());
            }
            // Tasks without an expression cannot be a FOREND for this loop.
            if(t.getExpression() == null){
                continue;
            }
            if(taskId.equals(t.getExpression())){
                if("END".equals(f.getTarget())){
                    return Task.END_TASK;
                }else{
                    t = taskDepository.findTask(f.getTarget());
                    if(t == null){
                        LOGGER.error("=>ERROR {}.{} not exist in engine_task!",processId,f.getTarget(),f.getTarget());
                        throw new EngineException("{}.{} not exist in engine_task!", processId, f.getTarget());
                    }else{
                        return t;
                    }
                }
            }
        }
        LOGGER.error("=>ERROR {}.{}'s FOREND[{}] not exist!", processId, taskId);
        throw new EngineException("{}.{}'s FOREND[{}] not exist!", processId, taskId);
    }
}
