/*
 * Adapts the remote engine contract to a ProcessEngine by forwarding each call unchanged, except
 * findBussinesObject, which wraps the engine's result in a BizObject. The engine must be set
 * through setProcessEngine before any method is called.
 */
package com.talvivex.solar2.engine.remote.service.impl;

import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.ProcessEngine;
import com.talvivex.solar2.engine.query.Pagination;
import com.talvivex.solar2.engine.remote.BizObject;
import com.talvivex.solar2.engine.remote.service.RemotingProcessEngineService;

import java.util.HashMap;
import java.util.Map;

public class RemotingProcessEngineSerivceImpl implements RemotingProcessEngineService {

	/**
	 * Null until setProcessEngine is called; every contract method delegates to it.
	 */
	private ProcessEngine processEngine;

	@Override
	public void start(String definitionKey, SolarMessage msg) {
		processEngine.start(definitionKey, msg);
	}

	@Override
	public void complete(long eventId, String doneType, Map<String, Object> value) {
		processEngine.complete(eventId, doneType, value);
	}

	@Override
	public Pagination<Event> listCustomEvents(Map<String, Object> param) {
		return processEngine.listCustomEvents(param);
	}

	@Override
	public Event prepare(long eventId, Map<String, Object> param) {
		return processEngine.prepare(eventId, param);
	}

	@Override
	public void reset(long eventId, Map<String, Object> vars) {
		processEngine.reset(eventId, vars);
	}

	@Override
	public BizObject findBussinesObject(long eventId) {
		BizObject entry = new BizObject();
		// The engine's lookup takes a parameter map while the remote contract has none, so an
		// empty map is passed.
		Map<String, Object> param = new HashMap<String, Object>();
		// The engine result becomes the entry of a fresh BizObject on each call.
		entry.setEntry(processEngine.findBussinesObject(eventId, param));
		return entry;
	}

	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	@Override
	public Pagination<Map<String, String>> queryCustomPageEvents(Map<String, Object> param) {
		return processEngine.queryCustomPageEvents(param);
	}

}
