/*
 * A thin service over TaskDao for task queries and updates, plus building a SQL rights filter from
 * the rights held in TaskDepository.
 */
package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar.common.ServiceSupport;
import com.talvivex.solar.utils.string.StringUtils;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskDepository;
import com.talvivex.solar2.engine.process.TaskRights;
import com.talvivex.solar2.engine.process.TaskService;
import com.talvivex.solar2.engine.process.impl.dao.TaskDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TaskServiceImpl extends ServiceSupport implements TaskService {

	private TaskDao taskDao;
	protected TaskDepository taskDepository;

	public void setTaskDao(TaskDao taskDao) {
		this.taskDao = taskDao;
	}

	@Override
	public void updateTaskSecond(Task task) {
		taskDao.updateTaskSecond(task);
	}

	@Override
	public List<Task> listUserTask() {
		return taskDao.selectUserTask();
	}

	@Override
	public Task findTaskById(String taskid) {
		return taskDao.selectTaskById(taskid);
	}

	/**
	 * Builds an OR of one clause for each defined right that also appears in the available list.
	 * For example, right A with condition x=1 and right B with y=2 give (rights_='A' and (x=1)) or
	 * (rights_='B' and (y=2)). Clause order follows the map's iteration order, and the result is
	 * null when no right qualifies.
	 */
	@Override
	public String getParseRightSql(Map<String, Object> param) {
		Map<String, TaskRights> ts = taskDepository.listTaskRights();
		List<String> rights = taskDepository.listAvailRights();
		Collection<TaskRights> values = ts.values();
		StringBuilder sb = new StringBuilder();
		if (!values.isEmpty()) {
			
			String right=null;
			Map<String, Object> sqlParams = TaskRights.sqlParams(param);
			for (TaskRights tr : values) {
				right = tr.getRights();
				if (rights.contains(right)) {
					// Before wrapping, each condition is expanded by StringUtils.parse with the
					// parameters derived through TaskRights.sqlParams.
					sb.append("(").append("rights_=").append("'").append(right).append("'")
							.append(" and (")
							.append(StringUtils.parse(tr.getSqlCondition(), sqlParams))
							.append(")").append(")");
					sb.append(" or ");
				}
			}
			
			// Drops the trailing " or " left after the last appended clause.
			if (sb.length() > 0) {
	            sb.setLength(sb.length() - " or ".length());
	        }
		}
		return sb.length() == 0 ? null: sb.toString();
	}

	public void setTaskDepository(TaskDepository taskDepository) {
		this.taskDepository = taskDepository;
	}

}
