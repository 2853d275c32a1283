/*
 * Lookup contract for task definitions, their rights conditions, the list of available rights and
 * flow definition text, keyed by task id and flow id, with a no-argument init method.
 */
package com.talvivex.solar2.engine.process;

import java.util.List;
import java.util.Map;

public interface TaskDepository {

	/**
	 * 列出所有的任务
	 */
	public Map<String, Task> listTasks();

	public Task findTask(String id);

	/**
	 * Narrows findTask by flow id; findTasks with the same two arguments returns a list instead.
	 */
	public Task findTask(String taskId, String flowId);

	/**
	 * 返回所有的权限
	 */
	public Map<String, TaskRights> listTaskRights();

	/**
	 * 通过权限ID，返回条件
	 */
	public TaskRights findTaskRights(String rights);

	/**
	 * 返回所有的可用权限
	 */
	public List<String> listAvailRights();

	public List<Task> findTasks(String taskId, String flowId);

	/**
	 * 返回流程定义文件
	 */
	public String findFlowDef(String flowId);

	public void init();

}
