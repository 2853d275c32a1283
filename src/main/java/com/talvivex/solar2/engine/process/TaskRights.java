package com.talvivex.solar2.engine.process;

public class TaskRights {

	private String rights;
	private String candidate;
	private String sqlCondition;
	private String doCondition;

	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public String getCandidate() {
		return candidate;
	}

	public void setCandidate(String candidate) {
		this.candidate = candidate;
	}

	public String getSqlCondition() {
		return sqlCondition;
	}

	public void setSqlCondition(String sqlCondition) {
		this.sqlCondition = sqlCondition;
	}

	public String getDoCondition() {
		return doCondition;
	}

	public void setDoCondition(String doCondition) {
		this.doCondition = doCondition;
	}

}
