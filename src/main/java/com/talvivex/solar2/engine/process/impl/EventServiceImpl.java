/*
 * Service for process events that hands each operation to an EventDao and shapes the results.
 * Create and update write the live event and its history record together, and an update that marks
 * the event done (done == 1) then deletes the live row by id. Listing methods wrap the DAO's whole
 * result list in a Pagination whose total is the list size. Rights-filtered queries first get a
 * SQL fragment from the TaskService, and the paged query runs through a QueryEngine, so both must
 * be injected before those methods are used.
 */
package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar.utils.bean.ObjectUtils;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.EventService;
import com.talvivex.solar2.engine.process.MultiObject;
import com.talvivex.solar2.engine.process.Parallel;
import com.talvivex.solar2.engine.process.TaskService;
import com.talvivex.solar2.engine.process.impl.dao.EventDao;
import com.talvivex.solar2.engine.query.Pagination;
import com.talvivex.solar2.engine.query.QueryEngine;
import com.talvivex.solar2.engine.query.QueryParam;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventServiceImpl implements EventService {

    public final static Logger LOGGER = LoggerFactory.getLogger(EventServiceImpl.class);

    private EventDao eventDao;

    protected TaskService taskService;
    private QueryEngine queryFlowEngine;

    /**
     * Statement id that listPageEvents passes to the query engine.
     */
    public static final String QUERY_EVENT_PAGE_ID = "com.talvivex.solar2.engine.process.impl.dao.EventDao.listPageEvents";

    @Override
    public void create(Event event) {
        // The live row is inserted first, then the history row, both from the same Event object.
        eventDao.insertEvent(event);
        eventDao.insertEventHis(event);
    }

    @Override
    public void update(Event event) {
        eventDao.updateEvent(event);
        eventDao.updateEventHis(event);
        // Any other done value keeps the live row, and the history row written above is not
        // deleted here.
        if (event.getDone() == 1) {
            eventDao.deleteEventById(event);
        }
    }

    @Override
    public void updateStatus(Event event) {
        eventDao.updateStatus(event);
        eventDao.updateStatusHis(event);
        // Same completion rule as update, applied after the status-only writes.
        if (event.getDone() == 1) {
            eventDao.deleteEventById(event);
        }
    }

    @Override
    public Pagination<Event> listEvents(String sqlCondition) {
        List<Event> l = eventDao.selectEvent(sqlCondition);
        Pagination<Event> pages = new Pagination<Event>();
        // Total is just the size of the returned list, with no separate count query.
        pages.setTotal(l.size());
        pages.setDatals(l);
        return pages;
    }

    @Override
    public Pagination<Event> listEvents(String processIds, String sqlCondition) {
        Map<String, Object> sqlMap = new HashMap<String, Object>();
        // processIds must be non-null; a value such as "p1,p2" becomes the array ["p1", "p2"] for
        // the DAO, while sqlCondition goes in under the key rights.
        sqlMap.put("processIds", processIds.split(","));
        sqlMap.put("rights", sqlCondition);
        List<Event> l = eventDao.selectEventByProcessIds(sqlMap);
        Pagination<Event> pages = new Pagination<Event>();
        pages.setTotal(l.size());
        pages.setDatals(l);
        return pages;
    }

    @Override
    public Pagination<Event> listEvents(Map<String, Object> params) {
        // Needs setTaskService to have been called; the rights SQL is built from the same params
        // map that later fills the Event.
        String right = taskService.getParseRightSql(params);
        LOGGER.debug("listEvents rights expression : {}", right);

        Event event = genQueryParam(params);

        // Set after genQueryParam, so the computed rights expression replaces any right entry
        // copied from params.
        event.setRight(right);

        List<Event> l = eventDao.findCustomEvent(event);
        Pagination<Event> pages = new Pagination<Event>();
        pages.setTotal(l.size());
        pages.setDatals(l);
        return pages;
    }

    @Override
    public Pagination<Event> queryEvents(Map<String, Object> params) {
        // Unlike listEvents(Map), no rights expression is added to the filter.
        Event event = genQueryParam(params);

        List<Event> l = eventDao.queryEvents(event);
        Pagination<Event> pages = new Pagination<Event>();
        pages.setTotal(l.size());
        pages.setDatals(l);
        return pages;
    }

    /**
     * Copies every non-null map entry onto a new Event as a bean property.
     */
    private Event genQueryParam(Map<String, Object> params) {
        Event event = new Event();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        Map.Entry<String, Object> entry = null;
        String key = null;
        Object value = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            key = entry.getKey();
            value = entry.getValue();
            // Null values are skipped, so {processId=p1, name=null} sets only processId and leaves
            // name at the Event default.
            if (value != null) {
                try {
                    // A failed copy is logged and the loop goes on, so one bad entry does not stop
                    // the others from being copied.
                    BeanUtils.copyProperty(event, key, value);
                } catch (IllegalAccessException e) {
                    LOGGER.warn("copyProperty to event出错", e);
                    LOGGER.warn("copyProperty {}:{} to event出错", key, value);
                } catch (InvocationTargetException e) {
                    LOGGER.warn("copyProperty to event出错", e);
                    LOGGER.warn("copyProperty {}:{} to event出错", key, value);
                }
            }
        }
        return event;
    }

    @Override
    public Event findEventById(long id) {
        return eventDao.selectEventById(id);
    }

    @Override
    public Object findBussinesById(long id) {
        Event e = eventDao.selectBussinesById(id);
        // Returns null when the stored start object is null; otherwise the parsed object, which
        // findBussinesObject may treat as a MultiObject.
        return e.getStartObject() == null ? null : ObjectUtils.parseObject(e.getStartObject());
    }

    @Override
    public Event findPrepareEvent(String doCondition) {
        return eventDao.selectPrepareEvent(doCondition);
    }

    @Override
    public List<Long> listTimeoutEvents() {
        return eventDao.selectTimeoutEvents();
    }

    @Override
    public long createParallelId(int flowCount) {
        Parallel p = new Parallel();
        // The branch count is stored in status, and the id is read from p after the insert, so the
        // DAO must set the generated key on p.
        p.setStatus(flowCount);
        eventDao.insertParallel(p);
        return p.getId();
    }

    @Override
    public Parallel selectParallelById(Long pId) {
        Parallel p = eventDao.selectParallel(pId);
        // A missing stored object yields an empty mutable map instead of null; otherwise the
        // parsed object is cast to a map.
        p.setBussinesObject((p.getObject() == null) ?
                new HashMap<String, Object>()
                : (Map<String, Object>) ObjectUtils.parseObject(p.getObject()));
        return p;
    }

    @Override
    public void updateParallel(Parallel para) {
        eventDao.updateParallel(para);
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public void setEventDao(EventDao eventDao) {
        this.eventDao = eventDao;
    }

    @Override
    public Pagination<Event> findEvents(String sqlCondition) {
        List<Event> l = eventDao.findEvent(sqlCondition);
        Pagination<Event> pages = new Pagination<Event>();
        pages.setTotal(l.size());
        pages.setDatals(l);
        return pages;
    }

    @Override
    public Pagination<Event> findTimeoutEvents(String sqlCondition) {
        List<Event> l = eventDao.findTimeoutEvent(sqlCondition);
        Pagination<Event> pages = new Pagination<Event>();
        pages.setTotal(l.size());
        pages.setDatals(l);
        return pages;
    }

    @Override
    public String selectTaskBussinessKeyByEventId(long eventId) {
        return eventDao.selectTaskBussinessKeyByEventId(eventId);
    }

    public void setTaskService(TaskService taskService) {
        this.taskService = taskService;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> findBussinesObject(long eventId,
                                                  Map<String, Object> param) {
        Object object = findBussinesById(eventId);
        // A MultiObject is cast to a Map and each entry is merged into param, overwriting equal
        // keys; any other value, including null, goes in under the task's business key.
        if (object instanceof MultiObject) {
            Map<String, Object> m = (Map<String, Object>) object;
            for (java.util.Map.Entry<String, Object> iter : m.entrySet()) {
                param.put(iter.getKey(), iter.getValue());
            }
        } else {
            String key = selectTaskBussinessKeyByEventId(eventId);
            param.put(key, object);
        }

        // The caller's map is changed in place and returned.
        return param;
    }

    @Override
    public Event findFlowEventById(long id) {
        return eventDao.selectFlowEventById(id);
    }

    @Override
    public Pagination<Map<String, String>> listPageEvents(Map<String, Object> params) {
        String right = taskService.getParseRightSql(params);
        LOGGER.debug("listPageEvents rights expression : {}", right);
        // params must hold a QueryParam under queryParam, which gets the rights expression under
        // right; setQueryFlowEngine must have been called.
        QueryParam queryParam = (QueryParam) params.get("queryParam");
        queryParam.put("right", right);
        return queryFlowEngine.query(QUERY_EVENT_PAGE_ID, queryParam);
    }

    public void setQueryFlowEngine(QueryEngine queryFlowEngine) {
        this.queryFlowEngine = queryFlowEngine;
    }

    @Override
    public void updateLinkId(Event event) {
        eventDao.updateLinkId(event);
    }
}
