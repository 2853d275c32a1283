/*
 * Read access to flow definitions, listed all at once, by process id, or by process and task id,
 * plus a no-argument init method.
 */
package com.talvivex.solar2.engine.process;

import java.util.List;

public interface FlowDepository{

	/**
	 * 列出所有的流程
	 */
	public List<Flow> listFlow();
	
	/**
	 * 列出指定流程下所有的流程
	 */
	public List<Flow> listFlowByProcessId(String processId);
	
	/**
	 * 列出指定流程和订阅关系名称下的所有流程
	 */
	public Flow[] listFlowByProcessId(String processId, String taskId);
	
	/**
	 * Single-result counterpart of the array-returning listFlowByProcessId overload.
	 */
	public Flow findFlowByProcessId(String processId, String taskId);
	
	public void init();
}
