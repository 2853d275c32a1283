/*
 * Runs a counter loop defined by an expression of the form init;judge;execute. The init part runs
 * only while the loop variable is absent from the EL context. Each pass evaluates judge, runs
 * execute when it holds, and follows the outgoing flow whose condition text matches the result as
 * true or false. When judge is false, the variable is removed.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.el.ELEngine;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Flow;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Stack;

/**
 * 任务控制器
 */
public class ForTaskHandler
        extends DefaultTaskHandler
        implements TaskHandler {

    /**
     * Indices into the expression after it is split on semicolons.
     */
    public static final int INIT_SCRIPT=0;
    public static final int JUDGE_SCRIPT=1;
    public static final int EXECUTE_SCRIPT=2;

    public ForTaskHandler() {
    }

    // 表达式格式: 初始化;判断;执行, 例如 'i=0; i<5;i++'
    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {
        Flow[] flows;
        String iterStr;
        String expression = task.getExpression();

        if (expression == null) {
            LOGGER.error("{} FOR expression is null", task.getTaskId());
            throw new EngineException("{} FOR expression is null", task.getTaskId());
        }
        String subs[] = expression.split(";");
        // All three parts are required; a missing execute part is rejected here.
        if(subs.length <= 2){
            LOGGER.error("[{}] FOR expression not support ",expression);
            throw new EngineException("[{}] FOR expression not support ", expression);
        }else{
            // The loop variable is the text before the first '=' of the init part, so 'i=0' gives
            // i. Skipping init when i already exists keeps the counter across passes.
            iterStr = subs[INIT_SCRIPT].substring(0,subs[INIT_SCRIPT].indexOf('=')).trim();
            if(jContext.get(iterStr) == null) {
            	ELEngine.eval(subs[INIT_SCRIPT],jContext);
            }
        }

        boolean value = ELEngine.is(subs[JUDGE_SCRIPT],jContext);

        LOGGER.info("=>FORJUDGE {}.{} ({}) is {}", processId, task.getTaskId(), subs[JUDGE_SCRIPT], value);
        if(value){
            // Execute runs right after a true judge and before the body. With 'i=0; i<5;i++' the
            // body first sees i=1 and runs five times, for i=1 to 5.
            ELEngine.eval(subs[EXECUTE_SCRIPT],jContext);
        }else{
            // Clearing the variable lets a later entry into the loop run init again.
            jContext.remove(iterStr);
        }
        flows = flowDepository.listFlowByProcessId(processId, task.getTaskId());
        if(flows != null) {
            for (Flow f : flows) {
                // Conditions compare as booleans: 'true' in any case selects the body branch, and
                // any other text, including null, counts as false.
                if(Boolean.parseBoolean(f.getCondition()) ==value){
                    return new TaskResult(processId, next(processId, f));
                }
            }
        }
        LOGGER.info("task {}  is not corret!", task.getTaskId());
        throw new EngineException("task {}  is not corret!", task.getTaskId());
    }
}
