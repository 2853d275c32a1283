/*
 * Runs workflow processes and the events that pause them for people. start and complete both end
 * in process, which walks tasks depth-first: a handler chosen by each task's type returns the
 * successor tasks, and listener hooks run around each handler. Events carry a status code:
 * prepareEvent locks an open event (0) to a user by storing 3, reset clears that lock, and
 * processEvent checks user, status and validity window, records the business object, stores status
 * 1 and fires the event listener before complete resumes the process. The list and find methods
 * build a rights SQL fragment and pass it to the event service. Every collaborator is read once
 * from the configuration in the constructor and shared by all calls.
 */
package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.utils.bean.ObjectUtils;
import com.talvivex.solar.utils.bean.PropertyUtils;
import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar.utils.el.ELEngine;
import com.talvivex.solar.utils.string.StringUtils;
import com.talvivex.solar2.engine.AbstractProcessEngine;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.EventService;
import com.talvivex.solar2.engine.process.MultiObject;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskDepository;
import com.talvivex.solar2.engine.process.TaskRights;
import com.talvivex.solar2.engine.process.TaskService;
import com.talvivex.solar2.engine.process.impl.handlers.DefaultTaskHandler;
import com.talvivex.solar2.engine.query.Pagination;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行引擎。
 *
 */
public class ProcessEngineImpl extends AbstractProcessEngine {
    public static final Logger LOGGER = LoggerFactory.getLogger(ProcessEngineImpl.class);

    /**
     * Recorded as the done user when an event is completed without a login id, including every
     * completion made by timeout().
     */
    public static final String SYSUSER = "SYSUSER";
    /**
     * 事件仓库
     */
    protected EventService eventService;
    /**
     * 服务仓库
     */
    protected TaskDepository taskDepository;

    /**
     * 引擎上下文
     */
    protected Map<Object, Object> beans;

    /**
     * TASK处理
     */
    protected TaskService taskService;

    /**
     * 初始化执行引擎对象
     *
     * @param processEngineConfiguration 引擎配置
     */
    public ProcessEngineImpl(ProcessEngineConfiguration processEngineConfiguration) {
        // processEngineConfiguration and processListenerExcutor are fields of the base class; the
        // other collaborators are declared here, and all are read only at construction.
        this.processEngineConfiguration = processEngineConfiguration;
        // 初始化成员变量
        taskDepository = processEngineConfiguration.getTaskDepository();
        eventService = processEngineConfiguration.getEventService();
        beans = processEngineConfiguration.getBeans();
        processListenerExcutor = processEngineConfiguration.getProcessListenerExcutor();
        taskService = processEngineConfiguration.getTaskService();
    }

    /**
     * 执行某个服务定义<service>，指定输入输出参数。
     *
     * @param taskId 服务ID
     * @param param  输入参数（包含作为将来的返回参数）
     */
    public void execute(String taskId, Map<String, Object> param) {
        // beans supplies the shared engine objects and param the caller's values; the expression
        // is evaluated against both.
        ELContext jContext = new ELContext(beans, param);
        Map<String, Task> tasks = taskDepository.listTasks();
        // Unlike processEvent, which calls findTask, this looks the id up in the full task map.
        Task task = tasks.get(taskId);
        if (task == null) {
            LOGGER.error("task {} not exist!", taskId);
            throw new EngineException("task {} not exist!", taskId);
        }

        LOGGER.info("=>INVOKE {}[{}]", taskId, task.getExpression());
        Object o = ELEngine.eval(task.getExpression(), jContext);
        // The result is stored in the context only when the task names a return variable;
        // otherwise it is discarded.
        if (task.getReturnValue() != null) {
            jContext.put(task.getReturnValue(), o);
        }
        LOGGER.info("=>OK {}[{}]", taskId, task.getExpression());
    }

    /**
     * 据流程ID开始流程。
     */
    @Override
    public void start(String processId, Map<String, Object> param) {
        LOGGER.info("=>START {}", processId);
        ELContext jContext = new ELContext(beans, param);
        // "START" is passed as the task name, so the walk begins at the process's start node
        // rather than at a stored event.
        process(processId, "START", jContext);
    }

    /**
     * 指定事件处理完成。
     */
    public void complete(long eventId, String doneType, Map<String, Object> param) {
        // Passing true makes processEvent enforce the event's validity window for logged-in users.
        complete(eventId, doneType, param, true);
    }

    /**
     * 处理所有超时事件。
     */
    public void timeout() {
        // Each timed-out id is completed with doneType "timeout", which makes processEvent skip
        // the user, status and window checks and store SYSUSER as the done user. An exception from
        // one completion leaves the rest of the list unprocessed.
        List<Long> ids = eventService.listTimeoutEvents();
        Iterator<Long> iter = ids.iterator();
        while (iter.hasNext()) {
            Long id = iter.next();
            LOGGER.info("event[{}] timeout!", id);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("doneType", "timeout");
            complete(id, "timeout", data);
        }
    }

    public Pagination<Event> listAllEvents(Map<String, Object> param) {
        // The rights fragment comes from taskService, unlike findEvents, which assembles its
        // fragment in this class.
        String right = taskService.getParseRightSql(param);

        LOGGER.debug("listAllEvents rights expression : {}", right);
        return eventService.listEvents(right);
    }


    @Override
    @Deprecated
    public Pagination<Event> listAllEventsByProcessIds(String processIds, Map<String, Object> param) {

        // Rejected before any rights work so that an empty id list never reaches the event
        // service.
        if (StringUtils.isEmpty(processIds)) {
            LOGGER.error("processIds is null !");
            throw new BasicException("error.event.processIds.null");
        }

        String right = taskService.getParseRightSql(param);

        LOGGER.debug("listAllEvents rights expression : {} , processIds: {}", right, processIds);
        return eventService.listEvents(processIds, right);
    }

    /**
     * @param param 查询参数
     * @return 分页数据集合的一页
     */
    @Override
    public Pagination<Event> queryCustomEvents(Map<String, Object> param) {
        return eventService.listEvents(param);
    }

    /**
     * @param params 查询参数
     * @return 分页工作事件
     */
    @Override
    public Pagination<Event> queryEvents(Map<String, Object> params) {
        LOGGER.debug("queryEvents : {}", params);
        return eventService.queryEvents(params);
    }

    /**
     * 预处理事件
     *
     * @param eventId 事件ID
     * @param param   参数，需包含当前用户
     * @return 返回需要预处理的事件
     */
    public Event prepare(long eventId, Map<String, Object> param) {
        // Passes true, so a prepare outside the validity window fails; the public prepareEvent
        // overload passes false and skips that check.
        return prepareEvent(eventId, param, true);
    }

    /**
     * 重置事件
     *
     * @param eventId 事件ID
     * @param param   参数，需包含当前用户
     */
    public void reset(long eventId, Map<String, Object> param) {


        LOGGER.info("=> RESET eventid {}", eventId);
        Event event = eventService.findEventById(eventId);
        if (event == null) {
            LOGGER.error("event {} not find!", eventId);
            throw new BasicException("error.event.notexist");
        }

        // Only a locked event (status 3) is reset; any other status returns without a write or a
        // user check.
        if (event.getDone() == 3) {
            Object user = null;
            try {
                // The login id is read from param under the configured property name; a lookup
                // failure is logged and then treated as a missing user.
                user = PropertyUtils.getProperty(param, processEngineConfiguration.getUserName());
            } catch (Exception e) {
                LOGGER.warn("an exception occurred when get user from context", e);
            }
            if (user == null) {
                LOGGER.error("user not exist");
                throw new BasicException("error.user.notlogin");
            }

            if (!(user instanceof String)) {
                LOGGER.error("the type of login id is wrong,expect java.lang.String,but now is {}", user.getClass().getName());
                throw new BasicException("error.user.notlogin");
            }

            String us = (String) user;
            // Only the user who locked the event may release it.
            if (!us.equals(event.getDoneUser())) {
                LOGGER.error("prepare event user isnot reset user,{}!={}", event.getDoneUser(), us);
                throw new BasicException("error.user.notsame");
            }
            // The lock owner is cleared and status returned to 0, so any user can prepare the
            // event again.
            event.setDoneUser("");
            event.setDone(0);
            eventService.updateStatus(event);

        }

    }

    /**
     * 查找业务参数 根据事件ID
     */
    public Object findBussinesObject(long eventId) {
        return eventService.findBussinesById(eventId);
    }

    /**
     * 通过事件ID获取业务参数，以键值对存在
     *
     * @param eventId 事件ID
     * @param param   参数
     * @return 业务参数的键值对
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> findBussinesObject(long eventId, Map<String, Object> param) {
        // Callers in this class ignore the returned map and read the map they pass in after the
        // call.
        return eventService.findBussinesObject(eventId, param);
    }


    /**
     * 完成事件。
     */
    @SuppressWarnings("rawtypes")
    protected Event processEvent(String doneType, long eventId, Map<String, Object> param, boolean noTimeout) {
        Event event = eventService.findEventById(eventId);
        if (event == null) {
            LOGGER.error("event {} not find!", eventId);
            throw new BasicException("error.event.notexist");
        }
        Object user = null;
        // A timeout completion skips all user checks, so user stays null and SYSUSER is stored
        // below.
        if (!doneType.equals("timeout")) {
            try {
                user = PropertyUtils.getProperty(param, processEngineConfiguration.getUserName());
            } catch (Exception e) {
                LOGGER.warn("an exception occurred when get user from context", e);
            }

            // Any other doneType may also complete without a login id, but that only works on an
            // event with status 0: with status 3 and no user the else-if below throws
            // error.event.done.
            if (user == null) {
                LOGGER.warn("processEvent {}, user not login, replace by SYSUSER", doneType);
            }

            if (user != null && !(user instanceof String)) {
                LOGGER.error("the type of login id is wrong,expect java.lang.String,but now is {}", user.getClass().getName());
                throw new BasicException("error.user.notlogin");
            }

            // A locked event may only be completed by the user stored when it was prepared.
            if (event.getDone() == 3 && user != null) {
                //是否是Prepare完的人
                String us = (String) user;
                if (!us.equals(event.getDoneUser())) {
                    LOGGER.error("prepare event user isnot done user,{}!={}", event.getDoneUser(), us);
                    throw new BasicException("error.user.notsame");
                }
            } else if (event.getDone() != 0) {
                LOGGER.error("event {}.{} already done!", event.getTaskId(), eventId);
                throw new BasicException("error.event.done");
            }
            // t is the gap between the event's date and startDate; a negative validSecond disables
            // the check. Example: validSecond 60, startDate at 0 ms and date at 90000 ms gives t =
            // 90000 > 60000, so the completion fails.
            if (user != null && noTimeout) {//超时检查
                long t = event.getDate().getTime() - event.getStartDate().getTime();
                if (event.getValidSecond() >= 0 && t > event.getValidSecond() * 1000) {
                    LOGGER.error("event {}.{} timeout[{}ms]!", event.getTaskId(), eventId, t);
                    throw new BasicException("error.event.timeout");
                }
            }
        }

        Task task = taskDepository.findTask(event.getTaskId());
        if (task == null) {
            LOGGER.error("task {}[{}] not find!", event.getTaskId(), eventId);
            throw new EngineException("task {}[{}] not find!", event.getTaskId(), eventId);
        }

        // Status and doneType are changed only in memory here; they are written by
        // eventService.update further down.
        event.setDone(1);
        event.setDoneType(doneType);

        // No keys records nothing; one key records that single value; several keys are gathered
        // into a MultiObject.
        String[] ss = task.getBussinesKeys();
        if (ss == null) {
            LOGGER.debug("task {} has no bussines key, no bussines object to record", task.getTaskId());
        } else if (ss.length == 1) {
            // The value is looked up by getBussinesKey(). When present it is serialized into the
            // event with its description template filled; when absent the stored business object
            // is copied into param instead and no done object is written.
            Object o = param.get(task.getBussinesKey());
            if (o != null) {
                event.setDoneObject(ObjectUtils.toByteArray(o));
                event.setDoneDescription(StringUtils.parse(task.getBussinesDesc(), o));
            } else {
                LOGGER.warn("complete param [bussineskey : {}] not exist， get from database", task.getBussinesKey());
                o = findBussinesObject(eventId);
                if (o != null) {
                    param.put(task.getBussinesKey(), o);
                }
            }
        } else {
            // Only keys with non-null values are collected, so m.size() counts how many keys the
            // caller supplied.
            MultiObject m = new MultiObject();
            for (int i = 0; i < ss.length; i++) {
                Object o = param.get(ss[i]);
                if (o != null) {
                    m.put(ss[i], o);
                }
            }
            // In override mode, stored values fill only the keys missing from param, so supplied
            // values win. Example: keys a and b, param a=1, store a=9 and b=2 gives m {a=1, b=2},
            // and param gains b=2.
            if (ProcessEngineConfiguration.isFrontOverridDb()) {
                // 前端填写的覆盖数据库值
                if (m.size() > 0) {
                    Map<String, Object> dbParam = new HashMap<String, Object>();
                    findBussinesObject(eventId, dbParam);
                    Iterator<Entry<String, Object>> iter = dbParam.entrySet().iterator();
                    Entry<String, Object> entry = null;
                    while (iter.hasNext()) {
                        entry = iter.next();
                        String key = entry.getKey();
                        if (param.get(key) != null) {
                            // 前端存在不处理
                        } else {
                            // 前端不存在处理
                            LOGGER.debug("from database key：{}", key);
                            param.put(key, entry.getValue());
                            m.put(key, entry.getValue());
                        }
                    }

                    event.setDoneObject(ObjectUtils.toByteArray(m));
                    event.setDoneDescription(StringUtils.parse(task.getBussinesDesc(), m));
                } else {
                    LOGGER.warn("complete param [bussineskey : {}] not exist， get from database", task.getBussinesKey());
                    findBussinesObject(eventId, param);
                }

            } else {

                // Without override mode every key must be supplied; with two of three keys
                // present, param is filled from the store and no done object is written.
                if (m.size() == ss.length) {
                    event.setDoneObject(ObjectUtils.toByteArray(m));
                    event.setDoneDescription(StringUtils.parse(task.getBussinesDesc(), m));
                } else {
                    LOGGER.warn("complete param [bussineskey : {}] not exist， get from database", task.getBussinesKey());
                    findBussinesObject(eventId, param);
                }
            }

        }

        event.setDoneUser(user != null ? (String) user : SYSUSER);
        // The event is saved before the listener runs, so the listener receives the completed
        // event and a param that may include values loaded from the store.
        eventService.update(event);

        // A blank or null listener expression skips the event listener altogether.
        if (task.getListener() != null && task.getListener().trim().length() > 0) {
            ELContext jContext = new ELContext(beans, param);
            processListenerExcutor.doEventProcess(jContext, task, event);
        }
        return event;
    }

    /**
     * 完成事件。
     */
    protected Event processEvent(String doneType, long eventId, Map<String, Object> param) {
        // Defaults to enforcing the validity window.
        return processEvent(doneType, eventId, param, true);
    }

    /**
     * 执行流程。
     */
    protected void process(String processId, String startTask, ELContext jContext) {
        // The handler registered for "START" resolves the first task from the given task name;
        // start passes "START" and complete passes the event's task id.
        Task task = taskHandlerFactory.getTaskHandlers("START").next(processId, startTask);
        Stack<TaskParameter> stack = new Stack<TaskParameter>();
        Stack<ProcessTask> toDoList = new Stack<ProcessTask>();
        ProcessTask pTask = new ProcessTask(processId, task);

        while (true) {
            TaskResult result = processTask(stack, pTask.getProcessId(), pTask.getTask(), jContext);
            if (result != null) {
                Task[] tasks = result.getTask();
                if (tasks != null) {
                    for (int i = tasks.length - 1; i >= 0; --i) {
                        // pushed in reverse so the next tasks are popped in their original order
                        toDoList.push(new ProcessTask(result.getProcessId(), tasks[i]));
                    }
                }
            }

            if (toDoList.isEmpty()) {
                return;
            }

            pTask = toDoList.pop();
        }
    }

    protected TaskResult processTask(Stack<TaskParameter> stack, String processId, Task task, ELContext jContext) {
        // The handler is chosen by task type, and an unregistered type stops the walk with an
        // EngineException.
        TaskHandler taskHandler = taskHandlerFactory.getTaskHandlers(task.getType());
        if (taskHandler == null) {
            LOGGER.error("[{}] is not be supported", task.getType());
            throw new EngineException("[{}] is not be supported", task.getType());
        }

        // The pre hook runs before the handler and the post hook after it, both only for a
        // non-blank task listener; if the handler throws, the post hook is skipped.
        if (task.getTaskListener() != null && task.getTaskListener().trim().length() > 0) {
            processListenerExcutor.doServiceTaskPreprocess(jContext, task);
        }

        TaskResult result = taskHandler.process(stack, processId, task, jContext);

        if (task.getTaskListener() != null && task.getTaskListener().trim().length() > 0) {
            processListenerExcutor.doServiceTaskProcess(jContext, task);
        }

        return result;
    }

    /**
     * Pairs a pending task with the process id from the result that produced it, since a handler's
     * result supplies its own process id.
     */
    private final static class ProcessTask {
        private final String processId;
        private final Task task;

        public ProcessTask(String processId, Task task) {
            this.processId = processId;
            this.task = task;
        }

        public String getProcessId() {
            return processId;
        }

        public Task getTask() {
            return task;
        }
    }

    /**
     * 分页查询所有当前权限的event对象
     */
    @Override
    public Pagination<Event> findEvents(Map<String, Object> params) {
        // Only task rights whose rights value is in the available list contribute; each becomes
        // "(rights_='R' and (condition))", the condition being filled from
        // TaskRights.sqlParams(params).
        Map<String, TaskRights> ts = taskDepository.listTaskRights();
        List<String> rights = taskDepository.listAvailRights();

        Collection<TaskRights> values = ts.values();
        StringBuilder sb = new StringBuilder();
        if (!values.isEmpty()) {
            String right = null;
            Map<String, Object> sqlParams = TaskRights.sqlParams(params);
            for (TaskRights tr : values) {
                right = tr.getRights();
                if (rights.contains(right)) {
                    sb.append("(").append("rights_='").append(right).append("' and (").append(StringUtils.parse(tr.getSqlCondition(), sqlParams)).append("))");
                    // Joining with " or " after every clause leaves one trailing separator.
                    // Example: rights A and B give "(rights_='A' and (x)) or (rights_='B' and (y))
                    // or ", which the trim below shortens by four characters.
                    sb.append(" or ");
                }
            }

            if (sb.length() > 0) {
                sb.setLength(sb.length() - " or ".length());
            }
        }

        LOGGER.debug("findEvents rights expression : {}", sb.toString());

        // When no right matched, null is passed rather than an empty string.
        return eventService.findEvents(sb.length() == 0 ? null : sb.toString());
    }

    /**
     * 分业查询所有当前权限的 超时的 event对象
     */
    @Override
    public Pagination<Event> findTimeoutEvents(Map<String, Object> params) {
        // Builds the same rights fragment as findEvents but asks for timed-out events.
        Map<String, TaskRights> ts = taskDepository.listTaskRights();
        List<String> rights = taskDepository.listAvailRights();

        Collection<TaskRights> values = ts.values();
        StringBuilder sb = new StringBuilder();
        if (!values.isEmpty()) {
            String right = null;
            Map<String, Object> sqlParams = TaskRights.sqlParams(params);
            for (TaskRights tr : values) {
                right = tr.getRights();
                if (rights.contains(right)) {
                    sb.append("(").append("rights_='").append(right).append("' and (").append(StringUtils.parse(tr.getSqlCondition(), sqlParams)).append("))");
                    sb.append(" or ");
                }
            }

            if (sb.length() > 0) {
                sb.setLength(sb.length() - " or ".length());
            }
        }

        LOGGER.debug("findTimeoutEvents rights expression : {}", sb.toString());

        // As in findEvents, no matching right yields null.
        return eventService.findTimeoutEvents(sb.length() == 0 ? null : sb.toString());
    }

    /**
     * 根据eventid 获取一个需要预处理的事件
     *
     * @param eventId 事件ID
     * @return 返回被加锁的事件
     */
    public Event prepareEvent(long eventId, Map<String, Object> params) {
        return prepareEvent(eventId, params, false);
    }

    /**
     * 处理事件
     *
     * @param eventId   事件ID
     * @param params    参数
     * @param noTimeout 是否检查超时
     * @return 要处理的事件，事件已处理完成时为null
     */
    @SuppressWarnings("rawtypes")
    private Event prepareEvent(long eventId, Map<String, Object> params, boolean noTimeout) {
        LOGGER.info("=> PREPARE eventid {}", eventId);
        Event event = eventService.findEventById(eventId);
        if (event == null) {
            LOGGER.error("event {} not find!", eventId);
            throw new BasicException("error.event.notexist");
        }

        // Only the public prepare passes true; the public prepareEvent overload skips this window
        // check.
        if (noTimeout) {
            // 超时检查
            long t = event.getDate().getTime() - event.getStartDate().getTime();
            if (event.getValidSecond() >= 0 && t > event.getValidSecond() * 1000) {
                LOGGER.error("event {}.{} timeout[{}ms]!", event.getTaskId(), eventId, t);
                throw new BasicException("error.event.timeout");
            }
        }

        // An event in any status other than 0 or 3 returns null, before the task lookup and the
        // user checks.
        if (event.getDone() != 0 && event.getDone() != 3) {
            return null;
        }

        Task task = taskDepository.findTask(event.getTaskId());
        if (task == null) {
            LOGGER.error("task {}[{}] not find!", event.getTaskId(), eventId);
            throw new EngineException("task {}[{}] not find!", event.getTaskId(), eventId);
        }

        // When the task's rights carry a do condition, the event must also match a query limited
        // to its own id and that right. If none matches, status 2 is set only on this object, the
        // locking branch below is skipped and the caller receives the event with status 2.
        TaskRights tr = taskDepository.findTaskRights(task.getRights());
        if (tr != null && tr.getDoCondition() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("E.ID_=").append(eventId).append(" and ");
            sb.append("(").append("rights_='").append(tr.getRights()).append("' and (").append(StringUtils.parse(tr.getDoCondition(), TaskRights.sqlParams(params))).append("))");
            LOGGER.debug("prepare event rights expression : {}", sb.toString());

            Event event1 = eventService.findPrepareEvent(sb.toString());
            if (event1 == null) {
                event.setDone(2);
            }

        }

        // Preparing requires a login id; a missing id or one that is not a String stops with
        // error.user.notlogin.
        Object obj = null;
        try {
            obj = PropertyUtils.getProperty(params, processEngineConfiguration.getUserName());
        } catch (Exception e) {
            LOGGER.warn("an exception occurred when get user from context", e);
        }

        if (obj == null) {
            LOGGER.error("update event, user not exist");
            throw new BasicException("error.user.notlogin");
        }

        if (!(obj instanceof String)) {
            LOGGER.error("the type of login id is wrong,expect java.lang.String,but now is {}", obj.getClass().getName());
            throw new BasicException("error.user.notlogin");
        }
        String userid = (String) obj;

        // A repeat prepare by the lock owner reports status 0 with no write; an event locked by
        // another user is returned unchanged with status 3.
        if (event.getDone() == 3 && userid.equals(event.getDoneUser())) {
            event.setDone(0);
        } else if (event.getDone() == 0) {
            // Status 3 and the user are written through updateStatus first; the object is then set
            // back to 0 so the caller sees it as workable while the stored row stays locked.
            event.setDoneUser(userid);
            event.setDone(3);
            eventService.updateStatus(event);
            event.setDone(0);
        }

        return event;
    }

    /**
     * @param param 查询参数
     * @return 分页数据集合的一页
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Pagination<Map<String, String>> queryCustomPageEvents(Map<String, Object> param) {
        return eventService.listPageEvents(param);
    }

    @Override
    public void complete(long eventId, String doneType, Map<String, Object> param, boolean noTimeout) {
        // processEvent validates and stores the event as done before any successor task runs.
        Event event = processEvent(doneType, eventId, param, noTimeout);
        LOGGER.info("=>CONTINUE {}.{}, event [{}], doneType {}.", event.getProcessId(), event.getTaskId(), event.getId(), doneType);
        ELContext jContext = new ELContext(beans, param);
        // The event's link id is always put into the context; the parallel id only when it is
        // positive.
        jContext.put(DefaultTaskHandler.KEY_LINKID, event.getLinkId());
        if (event.getParallelId() > 0) {
            jContext.put(DefaultTaskHandler.KEY_PARALLEL, event.getParallelId());
        }
        // The walk resumes from the completed event's task in its own process.
        process(event.getProcessId(), event.getTaskId(), jContext);
    }

}
