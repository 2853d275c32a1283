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
	public List<Flow> listFlowByProcessId(String flowId);
	
	/**
	 * 列出指定流程和订阅关系名称下的所有流程
	 */
	public Flow[] listFlowByProcessId(String flowId, String rights);
	
	public Flow findFlowByProcessId(String flowId, String taskId);
	
	public void init();
}
