/*
 * Turns a user task into a stored Event instead of moving the flow to a next task. The event takes
 * the flow, process and task ids, the parallel id when inside a fork, serialized business
 * object(s), business id and description parsed from the task templates, candidate users from the
 * task rights, and the start user read from the context. The event service saves it; the first
 * such event's id becomes KEY_LINKID in the context so later events carry the same link id. A
 * configured listener then runs, and the method returns null.
 */
package com.talvivex.solar2.engine.remote.process.handlers;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.utils.bean.ObjectUtils;
import com.talvivex.solar.utils.bean.PropertyUtils;
import com.talvivex.solar.utils.calendar.CalendarUtils;
import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.string.StringUtils;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.MultiObject;
import com.talvivex.solar2.engine.process.ProcessListenerExcutor;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskRights;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;
import com.talvivex.solar2.engine.process.impl.handlers.DefaultTaskHandler;

import java.util.Stack;

public class RemoteUserTaskHandler extends DefaultTaskHandler implements TaskHandler {

    /**
     * Set through the setter; it is used only for tasks that define a listener.
     */
    private ProcessListenerExcutor processListenerExcutor;

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, String flowId, Task task, ELContext jContext) {
        LOGGER.info("=>EXECUTE {}.{}.{}", processId, flowId, task.getTaskId());
        Event event = new Event();
        event.setFlowId(flowId);
        event.setProcessId(processId);
        event.setTaskId(task.getTaskId());

        Object pId = jContext.get(KEY_PARALLEL);
        // Tags the event with the enclosing fork's parallel id so the event can be tied to that
        // parallel record.
        if (pId != null) event.setParallelId((Long) pId);

        String[] bkey = task.getBussinesKeys();

        Object object = null;
        if (bkey != null) {
            MultiObject value = new MultiObject();
            // Keys missing from the context only log a warning and are still stored as null.
            for (int i = 0; i < bkey.length; i++) {
                Object o = jContext.get(bkey[i]);
                if (o == null)
                    LOGGER.warn("=>WARN {}.{} 's bussines object [{}] not exist", processId, task.getTaskId(),
                            task.getBussinesKey());
                object = o;
                value.put(bkey[i], o);
            }

            // One key stores its value directly; several keys store the MultiObject. For keys
            // ["order","user"] the MultiObject holds both, while ["order"] stores the order value
            // alone.
            if (bkey.length > 1) object = value;
            event.setStartObject(ObjectUtils.toByteArray(object));
            // 设置事件业务对象ID与描述
            event.setBussinesId(StringUtils.parse(task.getBussinesId(), object));
            event.setStartDescription(StringUtils.parse(task.getBussinesDesc(), object));
        }

        Object user = null;
        try{
            // The configuration's userName is used as a property path on the context; any failure
            // is logged and leaves user null, which the next check rejects.
            user = PropertyUtils.getProperty(jContext, processEngineConfiguration.getUserName());
        }catch (Exception e) {
            LOGGER.warn("an exception occurred when get user from context",e);
        }

        // A null or non-String user is treated as not logged in and raises BasicException
        // "error.user.notlogin".
        if(!(user instanceof String)){
            LOGGER.error("the type of login id is wrong,expect java.lang.String,but now is {}",
                    user == null ? null : user.getClass().getName());
            throw new BasicException("error.user.notlogin");
        }

        TaskRights tr = taskDepository.findTaskRights(task.getRights());
        if (tr != null && tr.getCandidate() != null) {
            // The candidate template is resolved against the context and then split on commas, so
            // "alice,bob" gives two candidates.
            event.setCandidate(StringUtils.parse(tr.getCandidate(), jContext).split(","));
        }

        event.setStartUser(user == null ? null : (String) user);

        event.setStartDate(CalendarUtils.getDateTime());

        Object linkId = jContext.get(KEY_LINKID);

        // An existing link id ties this event to the earlier events of the same chain.
        if (linkId != null) event.setLinkId((Long) linkId);

        eventService.create(event);

        // The id is only available after create, and storing it makes this event the head of the
        // chain for later events.
        if (linkId == null) jContext.put(KEY_LINKID, event.getId());

        // event listener
        if (task.getListener() != null && task.getListener().trim().length() > 0) {
            processListenerExcutor.doRemoteEventProcess(jContext, task, event);
        }

        LOGGER.info("=>OK {}.{}, [{}] create event [{}].", processId, task.getTaskId(), event.getStartUser(),
                event.getId());

        // Returns null instead of a TaskResult naming a next task.
        return null;
    }

    public void setProcessListenerExcutor(ProcessListenerExcutor processListenerExcutor) {
        this.processListenerExcutor = processListenerExcutor;
    }
}
