/*
 * Records each call its methods receive in calls, in call order, so tests can check which service
 * methods, task listeners, event listeners and route steps ran. add and the route step hand on
 * their result or input; refuse always throws, and the event listener throws when the run's
 * metaInfo has a veto entry.
 */
package com.talvivex.solar2.engine;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.EventListener;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The business bean of the test processes: service methods, and the listeners and route step, each recording its call. */
public class Recorder implements TaskListener, EventListener, MessageTransformer {

	public final List<String> calls = new ArrayList<String>();

	public int add(int a, int b) {
		calls.add("add " + a + "+" + b);
		return a + b;
	}

	public int refuse(int amount) {
		throw new BasicException("error.order.amount");
	}

	public void preprocess(Map<String, Object> metaInfo, Task task) {
		calls.add("before " + task.getTaskId());
	}

	public void process(Map<String, Object> metaInfo, Task task) {
		calls.add("after " + task.getTaskId());
	}

	/** Vetoes the event when the run has a veto. */
	public void process(Map<String, Object> metaInfo, Task task, Event event) {
		// Throws before recording, so a vetoed event leaves no entry in calls.
		if (metaInfo.containsKey("veto")) {
			throw new BasicException("error.order.veto");
		}
		calls.add("event " + task.getTaskId() + " " + event.getId() + " done " + event.getDone());
	}

	public SolarMessage transformMessage(SolarMessage source) {
		calls.add("route " + source.get("amount"));
		return source;
	}
}
