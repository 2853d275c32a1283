/*
 * Declares storage access for task definitions and task rights. It covers bulk and single lookups,
 * lookups by process or flow id, inserts, and deletes by id list, by single id or by flow id.
 */
package com.talvivex.solar2.engine.process.impl.dao;

import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskRights;

import java.util.List;
import java.util.Map;

public interface TaskDao {
    public List<Task> selectTask();
    public List<TaskRights> selectTaskRights();
    public void updateTaskSecond(Task task);
    public List<Task> selectUserTask();
    public Task selectTaskById(String taskId);
    public TaskRights selectTaskRightById(String rightsId);
    public List<String> selectAvailRights();
    
    public List<Task> selectTaskIds(String processId);
    public List<Task> selectTaskByFlowId(String flowId);
    
    public void deleteTask(List<String> taskIds);
    public void deleteTaskById(String taskId);
    public void deleteTaskByFlowId(String flowId);
    public void insertTask(Task task);
    
    public List<String> selectTaskFlowGroup();
    /**
     * Each flow definition row comes back as a map from string to string, not as a typed object.
     */
    public List<Map<String,String>> selectFlowDef();
}
