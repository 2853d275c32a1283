package com.talvivex.solar2.engine.process;

import java.util.HashMap;
import java.util.Map;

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

	/**
	 * the parameters of a rights condition: a String value has its single quotes doubled, so that it stays inside
	 * the SQL literal the condition puts it in
	 */
	public static Map<String, Object> sqlParams(Map<String, Object> params) {
		// Null in, null out.
		if (params == null) {
			return null;
		}
		// Copies first so the caller's map is left unchanged; setValue while iterating is allowed
		// because no keys are added or removed.
		Map<String, Object> sqlParams = new HashMap<String, Object>(params);
		for (Map.Entry<String, Object> entry : sqlParams.entrySet()) {
			if (entry.getValue() instanceof String) {
				// Example: it's becomes it''s; non-String values such as numbers pass through
				// untouched.
				entry.setValue(((String) entry.getValue()).replace("'", "''"));
			}
		}
		return sqlParams;
	}

}
