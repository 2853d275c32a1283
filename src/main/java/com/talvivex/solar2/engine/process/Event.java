/*
 * Row-shaped record of one user-task event. It links the event to its process, flow, task,
 * parallel branch and linked event ids, carries start and done payloads as raw bytes, and stores
 * descriptions, users, dates, the done state and a permission condition. Candidate users live in
 * memory as an array; getCandidates and setCandidates convert it to and from one delimited string.
 * Every other member is a plain field with a getter and setter.
 */
package com.talvivex.solar2.engine.process;

import java.util.Date;

/**
 * 用户任务的事件
 *
 */
public class Event {
	private long id;
	private String processId;
	private String flowId;
	private String taskId;
	private long parallelId;
	private long linkId;
	private byte[] startObject;
	private byte[] doneObject;
	private String bussinesId;
	private String startDescription;
	private String doneDescription;
	/**
	 * Held as an array; getCandidates and setCandidates give its stored string form.
	 */
	private String[] candidate;
	private String startUser;
	private String doneUser;
	private String doneType;
	private Date startDate;
	/** 数据库读取事件时的当前时间，超时检查与startDate比较 */
	private Date date;
	/** 0 待处理, 1 已完成, 2 非本人事件, 3 已预处理 */
	private int done;
	private int validSecond;
	/** 自定义列表的权限条件(SQL) */
	private String right;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public long getParallelId() {
		return parallelId;
	}

	public void setParallelId(long parallelId) {
		this.parallelId = parallelId;
	}

	public long getLinkId() {
		return linkId;
	}

	public void setLinkId(long linkId) {
		this.linkId = linkId;
	}

	public byte[] getStartObject() {
		return startObject;
	}

	public void setStartObject(byte[] startObject) {
		this.startObject = startObject;
	}

	public byte[] getDoneObject() {
		return doneObject;
	}

	public void setDoneObject(byte[] doneObject) {
		this.doneObject = doneObject;
	}

	public String getBussinesId() {
		return bussinesId;
	}

	public void setBussinesId(String bussinesId) {
		this.bussinesId = bussinesId;
	}

	public String getStartDescription() {
		return startDescription;
	}

	public void setStartDescription(String startDescription) {
		this.startDescription = startDescription;
	}

	public String getDoneDescription() {
		return doneDescription;
	}

	public void setDoneDescription(String doneDescription) {
		this.doneDescription = doneDescription;
	}

	public String[] getCandidate() {
		return candidate;
	}

	public void setCandidate(String[] candidate) {
		this.candidate = candidate;
	}

	/**
	 * 候选人以",u1,u2,"的形式存储，权限条件可用 like '%,${user},%' 匹配
	 */
	public String getCandidates() {
		if (candidate == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(",");
		for (String c : candidate) {
			sb.append(c.trim()).append(',');
		}
		return sb.toString();
	}

	/**
	 * Drops the leading comma, then splits on commas; String.split discards trailing empty
	 * strings. For example ",u1,u2," becomes "u1,u2," and then {"u1","u2"}. A lone "," yields one
	 * empty-string entry, and an empty string throws StringIndexOutOfBoundsException from
	 * substring(1).
	 */
	public void setCandidates(String candidates) {
		this.candidate = candidates == null ? null : candidates.substring(1).split(",");
	}

	public String getStartUser() {
		return startUser;
	}

	public void setStartUser(String startUser) {
		this.startUser = startUser;
	}

	public String getDoneUser() {
		return doneUser;
	}

	public void setDoneUser(String doneUser) {
		this.doneUser = doneUser;
	}

	public String getDoneType() {
		return doneType;
	}

	public void setDoneType(String doneType) {
		this.doneType = doneType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
	}

	public int getValidSecond() {
		return validSecond;
	}

	public void setValidSecond(int validSecond) {
		this.validSecond = validSecond;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

}
