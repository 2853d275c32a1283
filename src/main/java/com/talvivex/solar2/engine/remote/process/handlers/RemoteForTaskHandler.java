/*
 * Runs a loop node whose expression has three ';'-separated parts: an initializer, a condition and
 * a step, such as "i=0;i<15;i=i+1". The loop variable is kept in the EL context between visits: it
 * is initialized only when absent, the step runs whenever the condition holds, and the variable is
 * removed once the condition fails so the next entry starts over. The outgoing branch whose
 * expression parses to the condition's boolean is then followed, by the target part of its
 * "source|target" id.
 */
package com.talvivex.solar2.engine.remote.process.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.el.ELEngine;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;
import com.talvivex.solar2.engine.process.impl.handlers.DefaultTaskHandler;

import java.util.List;
import java.util.Stack;

/**
 * 判断类型的节点（FORHanlder）
 * <p/>
 * for (int i=0;i<15;i++){
 * <p/>
 * }
 */
public class RemoteForTaskHandler extends DefaultTaskHandler implements TaskHandler {

    /**
     * Indexes into the split expression parts: initializer, condition and step.
     */
    public static final int INIT_SCRIPT = 0;
    public static final int JUDGE_SCRIPT = 1;
    public static final int EXECUTE_SCRIPT = 2;

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, String flowId, Task task, ELContext jContext) {
        String s = task.getExpression();

        if (s == null) {
            LOGGER.error("{} FOR expression is null", task.getTaskId());
            throw new EngineException("{} FOR expression is null", task.getTaskId());
        }

        String[] subs = s.split(";");

        // At least three parts are needed, so "i=0;i<15" is rejected.
        if (subs.length <= 2) {
            LOGGER.error("[{}] FOR expression not support ", s);
            throw new EngineException("[{}] FOR expression not support ", s);
        }

        // The loop variable name is the initializer text before '=', trimmed; "i = 0" gives "i".
        String iterStr = subs[INIT_SCRIPT].substring(0, subs[INIT_SCRIPT].indexOf('=')).trim();
        if (jContext.get(iterStr) == null)
            //第一次初始
            ELEngine.eval(subs[INIT_SCRIPT], jContext);

        // The step runs right after a true check, before the body. With "i=0;i<15;i=i+1" the body
        // sees i from 1 to 15 and runs 15 times; the sixteenth visit finds i=15, fails, and
        // removes i.
        boolean value = ELEngine.is(subs[JUDGE_SCRIPT], jContext);
        LOGGER.info("=>FORJUDGE {}.{}.{} ({}) is {}", processId, flowId, task.getTaskId(), subs[JUDGE_SCRIPT], value);
        if (value)
            ELEngine.eval(subs[EXECUTE_SCRIPT], jContext);
        else
            jContext.remove(iterStr);

        List<Task> tasks = taskDepository.findTasks(task.getTaskId(), flowId);

        for (Task t : tasks) {
            // parseBoolean treats anything other than "true" (any case) as false, so a branch
            // expression of "false" or any other text matches the exit path.
            if (Boolean.parseBoolean(t.getExpression()) == value) {
                String[] subtasks = t.getTaskId().split("\\|");

                if (subtasks[1].equals("END"))
                    return new TaskResult(processId, Task.END_TASK);

                return new TaskResult(processId, taskDepository.findTask(subtasks[1], flowId));
            }
        }

        // Reached when no branch matches the condition's value, which stops the process with an
        // exception.
        LOGGER.info("task {}  is not corret!", task.getTaskId());
        throw new EngineException("task {}  is not corret!", task.getTaskId());
    }

}
