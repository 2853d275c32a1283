/*
 * Covers the event a user task creates: claiming it with prepare, releasing it with reset,
 * finishing it with complete, timing it out, listing it by the user's rights, and reading its
 * business object. startOrder starts a flow with an order of amount 100 and returns the newest
 * event id, expect asserts the BasicException code of a refused call, and ids reduces a page of
 * events to their ids. Events left by earlier tests stay in the shared database.
 */
package com.talvivex.solar2.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talvivex.solar.BasicException;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.query.Pagination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The user task's event: L3 prepare, L4 reset, L5 complete, L6 timeout, L7 lists, L8 queryEvents, L10 business object. */
public class ProcessEngineEventTest extends EngineTestSupport {

	static Map<String, Object> order(int id) {
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("id", id);
		order.put("amount", 100);
		return order;
	}

	/** Starts processId with an order for manager; the id of the event it stops at. */
	static long startOrder(String processId, int id, String manager) {
		// The newest ENGINE_EVENT row is taken as the event this start stopped at.
		engine.start(processId, params("order", order(id), "user", "clerk", "manager", manager));
		return jdbc.queryForObject("SELECT MAX(ID_) FROM ENGINE_EVENT", Long.class);
	}

	/**
	 * The AssertionError thrown by fail is not a BasicException, so a call that is not refused
	 * fails the test rather than being caught.
	 */
	static void expect(String code, Runnable call) {
		try {
			call.run();
			fail("expected " + code);
		} catch (BasicException e) {
			assertEquals(code, e.getMessage());
		}
	}

	static List<Long> ids(Pagination<Event> page) {
		List<Long> ids = new ArrayList<Long>();
		for (Event e : page.getDatals()) {
			ids.add(e.getId());
		}
		return ids;
	}

	@Test
	public void userTaskCreatesAPendingEventWithItsBusinessObjectAndCandidates() {
		long id = startOrder("P_ORDER", 7, "mgr");
		Event event = engine.queryEvents(params("processId", "P_ORDER", "bussinesId", "7")).getDatals().get(0);
		assertEquals(id, event.getId());
		assertEquals(id, event.getLinkId());
		// The start description is built from the order, here id 7 and amount 100.
		assertEquals("order 7: 100", event.getStartDescription());
		assertArrayEquals(new String[] { "mgr" }, event.getCandidate());
		assertEquals("clerk", event.getStartUser());
		assertEquals(Arrays.asList("event APPROVE " + id + " done 0"), recorder.calls);
	}

	@Test
	public void prepareClaimsTheEventForACandidateOnly() {
		long id = startOrder("P_ORDER", 1, "mgr");
		// A non-candidate gets done 2 and the candidate gets 0; afterwards the stored event shows
		// done 3, its claimed state.
		assertEquals(2, engine.prepare(id, params("user", "bob")).getDone());
		assertEquals(0, engine.prepare(id, params("user", "mgr")).getDone());
		assertEquals(3, engine.queryEvents(params("id", id)).getDatals().get(0).getDone());
		assertEquals("mgr", engine.prepareEvent(id, params("user", "mgr")).getDoneUser());
		// Once mgr has claimed the event, another user may not complete it.
		expect("error.user.notsame", () -> engine.complete(id, "approve", params("user", "bob")));
		long quoted = startOrder("P_ORDER", 1, "o'brien");
		assertEquals(0, engine.prepare(quoted, params("user", "o'brien")).getDone());
	}

	@Test
	public void resetReleasesTheClaimOfItsUser() {
		long id = startOrder("P_ORDER", 2, "mgr");
		engine.prepare(id, params("user", "mgr"));
		expect("error.user.notsame", () -> engine.reset(id, params("user", "bob")));
		engine.reset(id, params("user", "mgr"));
		assertEquals(0, engine.queryEvents(params("id", id)).getDatals().get(0).getDone());
	}

	@Test
	public void completeFinishesTheEventWithItsBusinessObjectAndContinues() {
		long id = startOrder("P_ORDER", 3, "mgr");
		Map<String, Object> p = params("user", "mgr");
		engine.complete(id, "approve", p);
		// The flow after approval wrote shipped into the caller's map, taken from the order id 3.
		assertEquals(3, p.get("shipped"));
		assertEquals(0, engine.queryEvents(params("id", id)).getDatals().size());
		assertEquals("approve", jdbc.queryForObject("SELECT DONE_TYPE_ FROM ENGINE_EVENT_HIS WHERE ID_ = ?", String.class, id));
		// Entry 0 is the listener's record from when the event was created; entry 1 is the one
		// written on completion.
		assertEquals("event APPROVE " + id + " done 1", recorder.calls.get(1));
		expect("error.event.done", () -> engine.complete(id, "approve", params("user", "mgr")));
		// A completed event is no longer live, so prepare returns null instead of throwing.
		assertNull(engine.prepare(id, params("user", "mgr")));
		expect("error.event.notexist", () -> engine.complete(-1, "approve", params("user", "mgr")));
	}

	@Test
	public void everyEventOfARunKeepsItsFirstEventAsLink() {
		long first = startOrder("P_TWO", 11, "mgr");
		engine.complete(first, "ok", params("user", "mgr"));
		long second = jdbc.queryForObject("SELECT MAX(ID_) FROM ENGINE_EVENT", Long.class);
		// The second event of the run links back to the first, and both history rows carry the
		// first event's id.
		assertEquals(first, engine.queryEvents(params("id", second)).getDatals().get(0).getLinkId());
		assertEquals(Arrays.asList(first, first), jdbc.queryForList("SELECT LINK_ID_ FROM ENGINE_EVENT_HIS WHERE ID_ IN (?, ?)", Long.class, first, second));
	}

	@Test
	public void completeGoesOnWithoutABusinessObjectWhenTheTaskHasNoKey() {
		// The second task of P_TWO has no business-object key, and completing it still succeeds
		// with done 1.
		engine.complete(startOrder("P_TWO", 12, "mgr"), "ok", params("user", "mgr"));
		long id = jdbc.queryForObject("SELECT MAX(ID_) FROM ENGINE_EVENT", Long.class);
		engine.complete(id, "ok", params("user", "mgr"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT DONE_ FROM ENGINE_EVENT_HIS WHERE ID_ = ?", Integer.class, id));
	}

	@Test
	public void aUserThatIsMissingOrNotAStringIsRefused() {
		expect("error.user.notlogin", () -> engine.start("P_ORDER", params("order", order(4))));
		// A user of 42, an Integer, is refused in the same way as a missing one.
		expect("error.user.notlogin", () -> engine.start("P_ORDER", params("order", order(4), "user", 42)));
		long id = startOrder("P_ORDER", 4, "mgr");
		expect("error.user.notlogin", () -> engine.prepare(id, params()));
	}

	@Test
	public void timedOutEventsAreRefusedByPrepareAndCompletedByTimeout() {
		long id = startOrder("P_QUICK", 5, "mgr");
		// Moving the start date back one day puts the event past P_QUICK's validity in both
		// tables.
		jdbc.update("UPDATE ENGINE_EVENT_HIS SET START_DATE_ = START_DATE_ - 1 WHERE ID_ = ?", id);
		jdbc.update("UPDATE ENGINE_EVENT SET START_DATE_ = START_DATE_ - 1 WHERE ID_ = ?", id);
		expect("error.event.timeout", () -> engine.prepare(id, params("user", "mgr")));
		// prepareEvent still returns the timed-out event with done 0, while prepare refuses it.
		assertEquals(0, engine.prepareEvent(id, params("user", "mgr")).getDone());
		assertEquals(Arrays.asList(id), ids(engine.findTimeoutEvents(params("user", "mgr"))));
		engine.timeout();
		// The timeout run completes the event as type timeout with the system user SYSUSER.
		assertEquals("timeout SYSUSER", jdbc.queryForObject("SELECT DONE_TYPE_ || ' ' || DONE_USER_ FROM ENGINE_EVENT_HIS WHERE ID_ = ?",
				String.class, id));
	}

	@Test
	public void listsShowAUserTheEventsOfTheirRights() {
		long id = startOrder("P_ORDER", 6, "ann");
		long quick = startOrder("P_QUICK", 6, "ann");
		Map<String, Object> ann = params("user", "ann");
		assertEquals(Arrays.asList(id, quick), ids(engine.listAllEvents(ann)));
		// Of the comma-separated process ids, only P_ORDER has an event for ann, so only the first
		// event is listed.
		assertEquals(Arrays.asList(id), ids(engine.listAllEventsByProcessIds("P_ORDER,P_SVC", ann)));
		assertEquals(Arrays.asList(id, quick), ids(engine.findEvents(ann)));
		assertEquals(Arrays.asList(quick), ids(engine.queryCustomEvents(params("user", "ann", "processId", "P_QUICK"))));
		assertEquals(Arrays.asList(id), ids(engine.listCustomEvents(params("user", "ann", "processId", "P_ORDER"))));
		assertEquals(0, engine.listAllEvents(params("user", "nobody")).getTotal());
		long quoted = startOrder("P_ORDER", 6, "d'arcy");
		// The apostrophe in the user name must still match the candidate in both lookups.
		assertEquals(Arrays.asList(quoted), ids(engine.findEvents(params("user", "d'arcy"))));
		assertEquals(Arrays.asList(quoted), ids(engine.listAllEvents(params("user", "d'arcy"))));
		// The P_QUICK event is removed directly from ENGINE_EVENT, because rows left behind stay
		// in the shared database for later tests.
		jdbc.update("DELETE ENGINE_EVENT WHERE ID_ = ?", quick);
	}

	@Test
	public void findBussinesObjectGivesTheEventsObjectAndPutsItUnderItsKey() {
		long id = startOrder("P_ORDER", 9, "mgr");
		assertEquals(order(9), engine.findBussinesObject(id));
		// The second form puts the event's object into the given map under its key, order.
		assertEquals(order(9), engine.findBussinesObject(id, params()).get("order"));
	}

	@Test
	public void completeTakesTheMissingObjectsOfSeveralKeysFromTheDatabase() {
		engine.start("P_MULTI", params("order", "o1", "customer", "c1", "user", "clerk"));
		long id = jdbc.queryForObject("SELECT MAX(ID_) FROM ENGINE_EVENT", Long.class);
		Map<String, Object> p = params("user", "mgr", "customer", "c2");
		// With false, the customer stored with the event, c1, replaces the c2 passed in.
		engine.complete(id, "ok", p, false);
		assertEquals("c1", p.get("customer"));

		engine.start("P_MULTI", params("order", "o2", "customer", "c1", "user", "clerk"));
		long front = jdbc.queryForObject("SELECT MAX(ID_) FROM ENGINE_EVENT", Long.class);
		// A fresh instance changes the setting the engine uses, so the flag is shared rather than
		// held per instance, and the finally block resets it.
		new ProcessEngineConfiguration().setFrontOverridDb(true);
		try {
			engine.complete(front, "ok", p = params("user", "mgr", "customer", "c2"));
		} finally {
			new ProcessEngineConfiguration().setFrontOverridDb(false);
		}
		// With the front values taking priority, c2 is kept and only the missing order, o2, is
		// filled in from the database, which gives the description "o2 for c2".
		assertEquals("o2", p.get("order"));
		assertEquals("o2 for c2", jdbc.queryForObject("SELECT DONE_DESCRIPTION_ FROM ENGINE_EVENT_HIS WHERE ID_ = ?", String.class, front));
	}
}
