/*
 * Base class for task handlers, holding the helpers they share: several next overloads that
 * resolve a task's successor from the flow and task depositories. A flow target of END becomes
 * Task.END_TASK. A missing flow or target task throws EngineException. In the flow-scoped form, a
 * target marked as remote is turned into a synthetic REMOTE_CASE task.
 * setProcessEngineConfiguration must run first, because every lookup uses the depositories it
 * stores.
 */
package com.talvivex.solar2.engine.process.impl.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.EventService;
import com.talvivex.solar2.engine.process.Flow;
import com.talvivex.solar2.engine.process.FlowDepository;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskDepository;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务控制器
 */
public class DefaultTaskHandler {
    /**
     * getClass() is the runtime class, so each subclass logs under its own name.
     */
    protected final Logger LOGGER = LoggerFactory.getLogger(this.getClass());
    /**
     * These stay null until setProcessEngineConfiguration is called, and every next overload and
     * subclass process dereferences them.
     */
    protected ProcessEngineConfiguration processEngineConfiguration;
    protected FlowDepository flowDepository;
    protected TaskDepository taskDepository;
    protected EventService eventService;

    /**
     * Context key prefix; ForStartTaskHandler stores its ForIterator under this prefix followed by
     * the FORSTART task id.
     */
    public static final String KEY_ITERATOR="_ITERATOR_";
    public static final String KEY_LINKID="_LINKID_";
    /**
     * Context key that holds the id of the active parallel record. It is set on the first gateway
     * pass and removed when the join completes.
     */
    public static final String KEY_PARALLEL="_PARALLEL_";

    /**
     * Per-loop state kept in the EL context between passes: the FORSTART task to jump back to, the
     * source collection, the variable name each element is bound to, and the live iterator, whose
     * position persists across passes.
     */
    class ForIterator{
        protected Task startTask;
        protected Task endTask;
        protected Collection<?> data;
        protected String childKey;
        protected Iterator<?> iter;
    }

    /**
     * Resolves the successor of taskId through its outgoing flow. A missing flow or unknown target
     * throws EngineException, so callers never receive null.
     */
    public Task next(String processId,String taskId) {
        Flow flow = flowDepository.findFlowByProcessId(processId, taskId);
        if (flow == null) {
            LOGGER.error("=>ERROR {}.{}'s flow not exist!",processId, taskId);
            throw new EngineException("{}.{} 's flow not exist!", processId, taskId);
        }

        if ("END".equals(flow.getTarget())) {
            return Task.END_TASK;
        }
        Task next = taskDepository.findTask(flow.getTarget());
        if (next == null) {
            LOGGER.error("=>ERROR {}.{}'s target[{}] not exist!", processId, taskId,flow.getTarget());
            throw new EngineException("{}.{}'s target[{}] not exist!", processId, taskId, flow.getTarget());
        }
        return next;
    }

    /**
     * Used when a branching handler has already chosen the flow, so there is no flow lookup and no
     * missing-flow check. Error messages name the flow's source as the task.
     */
    public Task next(String processId,Flow flow) {

        if ("END".equals(flow.getTarget())) {
            return Task.END_TASK;
        }
        Task next = taskDepository.findTask(flow.getTarget());
        if (next == null) {
            LOGGER.error("=>ERROR {}.{}'s target[{}] not exist!", processId, flow.getSource(),flow.getTarget());
            throw new EngineException("{}.{}'s target[{}] not exist!", processId, flow.getSource(), flow.getTarget());
        }
        return next;
    }

    /**
     * Same as the flow variant, except the target task is looked up within flowId.
     */
    public Task next(String processId,String flowId, Flow flow) {

        if ("END".equals(flow.getTarget())) {
            return Task.END_TASK;
        }
        Task next = taskDepository.findTask(flow.getTarget(),flowId);
        if (next == null) {
            LOGGER.error("=>ERROR {}.{}.{}'s target[{}] not exist!", processId,flowId, flow.getSource(),flow.getTarget());
            throw new EngineException("{}.{}.{}'s target[{}] not exist!", processId,flowId, flow.getSource(), flow.getTarget());
        }
        return next;
    }

    /**
     * Flow-scoped successor lookup, used by EndTaskHandler in CENTER mode. A target that
     * checkRemoteCase flags is not loaded from the depository; it is built as a bare Task of type
     * REMOTE_CASE that carries only its id and flowId.
     */
    public Task next(String processId,String flowId,String taskId) {
    	Flow flow = flowDepository.findFlowByProcessId(processId, taskId);
        if (flow == null) {
            LOGGER.error("=>ERROR {}.{}'s flow not exist!",processId, taskId);
            throw new EngineException("{}.{} 's flow not exist!", processId, taskId);
        }

        if ("END".equals(flow.getTarget())) {
            return Task.END_TASK;
        }
        String target = flow.getTarget();
        Task next = null;
        if(checkRemoteCase(processId, target)) {
            next = new Task();
            next.setTaskId(target);
            next.setType("REMOTE_CASE");
            next.setFlowId(flowId);
        }else {
            next = taskDepository.findTask(target,flowId);
            
        }
        if (next == null) {
            LOGGER.error("=>ERROR {}.{}.{}'s target[{}] not exist!", processId,flowId,taskId,flow.getTarget());
            throw new EngineException("{}.{}.{}'s target[{}] not exist!", processId,flowId,taskId, flow.getTarget());
        }
        return next;
    }
    
    /**
     * 判断目标任务去掉流程号后是否含有"_d"，含有则为远程分支任务
     * @param processId
     * @param target
     * @return
     */
    private boolean checkRemoteCase(String processId,String target) {
    	// Every occurrence of processId is removed before the search. For example, processId P1
    	// with target P1_d2 leaves _d2, which counts as remote, while target P1_x leaves _x, which
    	// does not.
    	String str = target.replace(processId, "");
    	if(str.indexOf("_d") > -1) {
    		return true;
    	}
    	return false;
        
    }
    
    /**
     * The base returns null and each handler here overrides it; EndTaskHandler also returns null
     * to signal that the top-level process has finished.
     */
    public TaskResult process(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext){
    	
    return null;
    }
    
    /**
     * flowId is dropped here, so a handler that overrides only the four-argument form behaves the
     * same whichever flow is passed.
     */
    public TaskResult process(Stack<TaskParameter> stack, String processId, String flowId, Task task, ELContext jContext){
        
        return process(stack, processId, task, jContext);
        }

    /**
     * Caches the three collaborators from the configuration; it must run before any process or
     * next call.
     */
    public void setProcessEngineConfiguration(ProcessEngineConfiguration configuration) {
        this.processEngineConfiguration = configuration;
        this.flowDepository = configuration.getFlowDepository();
        this.taskDepository = configuration.getTaskDepository();
        this.eventService = configuration.getEventService();
    }
}
