/*
 * Callback contract receiving a metadata map, a task and an event.
 */
package com.talvivex.solar2.engine.process;

import java.util.Map;

public interface EventListener{

	public void process(Map<String, Object> metaInfo,Task task, Event event);
	
}
