/*
 * Hook given a metadata map and a task, with separate preprocess and process steps.
 */
package com.talvivex.solar2.engine.process;

import java.util.Map;

public interface TaskListener{

	public void preprocess(Map<String, Object> metaInfo, Task task);

	public void process(Map<String, Object> metaInfo,Task task);
	
}
