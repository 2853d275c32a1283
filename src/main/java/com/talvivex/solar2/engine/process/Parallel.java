/*
 * State of one parallel gateway, identified by id. Per the existing comment, status counts
 * branches still to arrive, so three branches with two arrived give 1. The gateway keeps both a
 * raw byte payload and a business map; this class does not convert between them.
 */
package com.talvivex.solar2.engine.process;

import java.util.Map;

/**
 * 并行网关：status为尚未到达的分支数
 *
 */
public class Parallel {

	private long id;
	private int status;
	private byte[] object;
	private Map<String, Object> bussinesObject;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public byte[] getObject() {
		return object;
	}

	public void setObject(byte[] object) {
		this.object = object;
	}

	public Map<String, Object> getBussinesObject() {
		return bussinesObject;
	}

	public void setBussinesObject(Map<String, Object> bussinesObject) {
		this.bussinesObject = bussinesObject;
	}

}
