/*
 * Caches task definitions, flow-to-definition mappings and task rights loaded through TaskDao, and
 * answers lookups from those caches or, in debug mode, straight from the DAO. The caches are
 * static, so all instances share them and one init() fills them for every instance. In CENTER mode
 * tasks are kept per flow id in remoteTasks; otherwise they sit in one flat map keyed by task id.
 * The list of available rights has its own short time-based cache per instance.
 */
package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar.common.DepositorySupport;
import com.talvivex.solar2.engine.Constants;
import com.talvivex.solar2.engine.EnginProcess;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskDepository;
import com.talvivex.solar2.engine.process.TaskRights;
import com.talvivex.solar2.engine.process.impl.dao.TaskDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TaskDepositoryImpl extends DepositorySupport implements TaskDepository {

	private static final int DEFAULT_RIGHTS_CACHE_SECOND = 10;

	private TaskDao taskDao;

	/**
	 * Business-mode tasks keyed by task id. init() fills this map, and outside debug mode
	 * listTasks returns it directly, so callers see the shared map itself.
	 */
	protected static final Map<String, Task> tasks = new HashMap<String, Task>();

	/**
	 * CENTER-mode tasks, mapping each flow id to a map of task id to task.
	 */
	protected static final Map<String, Map<String, Task>> remoteTasks = new HashMap<String, Map<String, Task>>();
	protected static final Map<String, String> remoteFlowDef = new HashMap<String, String>();
	protected static final Map<String, TaskRights> taskRights = new HashMap<String, TaskRights>();

	private long last = -1;
	private int rightsCacheSecond = DEFAULT_RIGHTS_CACHE_SECOND;
	private List<String> lastAccessRights = null;

	@Override
	public void init() {
		// With the cache ignored nothing is loaded, so non-debug lookups return null and listTasks
		// returns an empty map.
		if (Constants.isINGNORE_CACHE()) {
			return;
		}

		if (Constants.getENGINE_MODE().equals(EnginProcess.CENTER)) {
			// 中心模式
			initRemoteTasks();
			inittRemoteFlowDef();
		} else {
			// 业务模式
			initTasks(tasks);
		}

		initTaskRights(taskRights);
	}

	private void initTasks(Map<String, Task> tasksMap) {
		List<Task> l = taskDao.selectTask();
		for (Task t : l) {
			tasksMap.put(t.getTaskId(), t);
		}
	}

	// center
	private void initRemoteTasks() {
		// Cleared first so that a reload drops flows no longer returned by the DAO; empty or null
		// flow ids are skipped.
		remoteTasks.clear();
		List<String> flowIds = taskDao.selectTaskFlowGroup();
		for (String flowId : flowIds) {
			if (StringUtils.isNotEmpty(flowId)) {
				List<Task> l = taskDao.selectTaskByFlowId(flowId);
				Map<String, Task> tasksMap = new HashMap<String, Task>();
				for (Task t : l) {
					tasksMap.put(t.getTaskId(), t);
				}
				remoteTasks.put(flowId, tasksMap);
			}
		}
	}

	private void inittRemoteFlowDef() {
		remoteFlowDef.clear();
		List<Map<String, String>> flowdesfs = taskDao.selectFlowDef();
		for (Map<String, String> map : flowdesfs) {
			// Each row maps its flowId column to its defId column; when a flowId repeats, the last
			// row wins.
			remoteFlowDef.put(map.get("flowId"), map.get("defId"));
		}
	}

	@Override
	public String findFlowDef(String flowId) {
		return remoteFlowDef.get(flowId);
	}


	private void initTaskRights(Map<String, TaskRights> taskRightsMap) {
		taskRightsMap.clear();

		List<TaskRights> trs = taskDao.selectTaskRights();
		for (TaskRights t : trs) {
			// Keyed by the rights code, so when two rows share a code only the last is kept.
			taskRightsMap.put(t.getRights(), t);
		}
	}


	@Override
	public Map<String, Task> listTasks() {
		Map<String, Task> map = null;
		// Debug mode builds a fresh map from the DAO on every call instead of using the shared
		// cache.
		if (ProcessEngineConfiguration.enableDebug()) {
			map = new HashMap<String, Task>();
			initTasks(map);
		} else {
			map = tasks;
		}
		return map;
	}

	@Override
	public Task findTask(String taskId) {
		Task task = null;
		if (ProcessEngineConfiguration.enableDebug()) {
			task = taskDao.selectTaskById(taskId);
		} else {
			task = tasks.get(taskId);
		}
		return task;
	}


	@Override
	public Map<String, TaskRights> listTaskRights() {
		Map<String, TaskRights> map = null;
		if (ProcessEngineConfiguration.enableDebug()) {
			map = new HashMap<String, TaskRights>();
			initTaskRights(map);
		} else {
			map = taskRights;
		}
		return map;
	}

	@Override
	public TaskRights findTaskRights(String rightsId) {
		TaskRights taskRight = null;
		if (ProcessEngineConfiguration.enableDebug()) {
			taskRight = taskDao.selectTaskRightById(rightsId);
		} else {
			taskRight = taskRights.get(rightsId);
		}
		return taskRight;
	}

	public TaskDao getTaskDao() {
		return taskDao;
	}

	public void setTaskDao(TaskDao taskDao) {
		this.taskDao = taskDao;
	}

	@Override
	public List<String> listAvailRights() {
		List<String> rights = null;
		if (ProcessEngineConfiguration.enableDebug()) {
			rights = taskDao.selectAvailRights();
		} else {
			long now = System.currentTimeMillis();
			// A result is reused while it is at most rightsCacheSecond seconds old; with the
			// default of 10, a list loaded at 0 ms is served until 10,000 ms and re-queried after
			// that. The initial last of -1 and the null list force a query on the first call.
			if (now - last <= rightsCacheSecond * 1000L && lastAccessRights != null) {
				rights = lastAccessRights;
				LOGGER.debug("cached:resultset={}", rights);
			} else {
				lastAccessRights = taskDao.selectAvailRights();
				rights = lastAccessRights;
				last = now;
				LOGGER.debug("redo query,and cache:resultset={}", rights);
			}
		}

		return rights;
	}

	/**
	 * Takes the value as text and trims surrounding spaces, so " 30 " sets 30. Anything
	 * unparsable, zero or negative, such as "abc" or "0", leaves the current period unchanged.
	 */
	public void setRightsCacheSecond(String rightsCacheSecondStr) {
		if (rightsCacheSecondStr != null) {
			int rightsCacheSecond = -1;
			try {
				rightsCacheSecond = Integer.parseInt(rightsCacheSecondStr.trim());
			} catch (NumberFormatException e) {
				// invalid values keep the current setting
			}
			if (rightsCacheSecond > 0) {
				this.rightsCacheSecond = rightsCacheSecond;
			}
		}
	}

	@Override
	public Task findTask(String taskId, String flowId) {
		Task task = null;
		// In debug mode the whole flow cache is reloaded before each lookup, so reads reflect the
		// DAO's current data.
		if (ProcessEngineConfiguration.enableDebug()) {
			initRemoteTasks();
		}

		Map<String, Task> taskMap = remoteTasks.get(flowId);
		if (taskMap != null) {
			task = taskMap.get(taskId);
		}

		return task;
	}

	@Override
	public List<Task> findTasks(String taskId, String flowId) {
		List<Task> tasks = new ArrayList<Task>();
		if (ProcessEngineConfiguration.enableDebug()) {
			initRemoteTasks();
		}

		Map<String, Task> taskMap = remoteTasks.get(flowId);
		if (taskMap == null) {
			return tasks;
		}
		for (Map.Entry<String, Task> entry : taskMap.entrySet()) {
			// Matches keys that begin with the task id followed by '|', so "T1" finds "T1|a" and
			// "T1|b" but not "T10|a".
			if (entry.getKey().startsWith(taskId + "|")) {
				tasks.add(entry.getValue());
			}
		}

		return tasks;
	}
}
