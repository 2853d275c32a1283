/*
 * Describes one node of a process definition, held as mutable bean properties. These cover its
 * type, expression, return value, business bindings, rights, timing seconds, listener names and
 * flow id. The type is meant to hold one of the TYPE_ string constants. START_TASK and END_TASK
 * are shared instances built by the private constructor with only their type set. getBussinesKeys
 * splits the comma-separated business key on first use and caches the resulting array.
 */
package com.talvivex.solar2.engine.process;

/**
 * 流程描述
 *
 */
public class Task {

	public static final String TYPE_USER = "USER";
	public static final String TYPE_SERVICE = "SERVICE";
	public static final String TYPE_IFELSE = "IFELSE";
	public static final String TYPE_CASE = "CASE";
	public static final String TYPE_FORSTART = "FORSTART";
	public static final String TYPE_FOREND = "FOREND";
	public static final String TYPE_START = "START";
	public static final String TYPE_END = "END";
	public static final String TYPE_PROCESS = "PROCESS";
	public static final String TYPE_REMOTE_CASE = "REMOTE_CASE";

	/**
	 * Shared instances with public setters, so changing a property on one changes it for every
	 * holder of the constant.
	 */
	public static final Task START_TASK = new Task(TYPE_START);
	public static final Task END_TASK = new Task(TYPE_END);

	private String id;
	private String type;
	private String title;
	private String expression;
	private String returnValue;
	private String bussinesId;
	private String bussinesKey;
	private String[] bussinesKeys;
	private String bussinesDesc;
	private String rights;
	/**
	 * validSecond and openSecond are ints and stay 0 when never set.
	 */
	private int validSecond;
	private int openSecond;
	private String listener;
	private String taskListener;
	private String flowId;

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	/**
	 * Private, so only the START_TASK and END_TASK constants use it. Tasks made through the public
	 * no-arg constructor start with a null type.
	 */
	private Task(String type) {
		this.type = type;
	}

	public Task() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The property is exposed as taskId while the backing field is named id.
	 */
	public String getTaskId() {
		return id;
	}

	public void setTaskId(String taskId) {
		this.id = taskId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public String getBussinesKey() {
		return bussinesKey;
	}

	public String[] getBussinesKeys() {
		// Splits only while no array is cached, so the first call with key "a,b" stores and
		// returns ["a","b"]. A later setBussinesKey does not clear the cache, so the old split
		// keeps being returned. A null key with no cache gives null. String.split drops trailing
		// empty parts, so "a,b," also yields two elements.
		if (this.bussinesKeys == null && this.bussinesKey != null) {
			this.bussinesKeys = this.bussinesKey.split(",");
		}
		return this.bussinesKeys;
	}

	public void setBussinesKey(String bussinesKey) {
		this.bussinesKey = bussinesKey;
	}

	public String getBussinesDesc() {
		return bussinesDesc;
	}

	public void setBussinesDesc(String bussinesDesc) {
		this.bussinesDesc = bussinesDesc;
	}

	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public int getValidSecond() {
		return validSecond;
	}

	public void setValidSecond(int validSecond) {
		this.validSecond = validSecond;
	}

	public int getOpenSecond() {
		return openSecond;
	}

	public void setOpenSecond(int openSecond) {
		this.openSecond = openSecond;
	}

	public String getListener() {
		return listener;
	}

	public void setListener(String listener) {
		this.listener = listener;
	}

	public String getBussinesId() {
		return bussinesId;
	}

	public void setBussinesId(String bussinesId) {
		this.bussinesId = bussinesId;
	}

	public String getTaskListener() {
		return taskListener;
	}

	public void setTaskListener(String taskListener) {
		this.taskListener = taskListener;
	}

}
