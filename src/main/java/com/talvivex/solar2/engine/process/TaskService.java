/*
 * Task access: listing user tasks, finding one by id, updating a task's seconds, and building a
 * rights SQL string from metadata.
 */
package com.talvivex.solar2.engine.process;

import java.util.List;
import java.util.Map;

public interface TaskService {

	public void updateTaskSecond(Task task);

	public List<Task> listUserTask();

	public Task findTaskById(String taskId);
	
	public String getParseRightSql(Map<String, Object> metaInfo);

}
