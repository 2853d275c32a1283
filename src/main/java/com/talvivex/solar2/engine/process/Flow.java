/*
 * Directed edge of a process definition from the source task id to the target task id, tagged with
 * its processId. The condition is kept as an uninterpreted string; nothing here evaluates it.
 */
package com.talvivex.solar2.engine.process;

/**
 * 流程中两个任务之间的连线
 *
 */
public class Flow {

	private String processId;
	private String source;
	private String target;
	private String condition;

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

}
