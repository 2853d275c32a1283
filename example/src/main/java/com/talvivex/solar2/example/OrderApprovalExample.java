/*
 * Runs the approval process end to end against a Spring-configured engine. It starts
 * ORDER_APPROVAL twice as clerk, with boss as approver: order 1 (3 × 500 = 1500) should wait, and
 * order 2 (2 × 100 = 200) should ship at once. It then lists boss's pending events, claims the
 * first one with prepare and completes it with "approve". Finally it completes the same event
 * again and prints the BasicException message if that call throws. Clerk's count is printed to
 * show the event belongs only to the approver.
 */
package com.talvivex.solar2.example;

import com.talvivex.solar.BasicException;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.ProcessEngine;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Orders over 1000 wait for the approver's approval before they ship; the others ship at once.
 * Run: mvn -B -q -Pexample compile exec:java
 */
public class OrderApprovalExample {

	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
		try {
			ProcessEngine engine = context.getBean("processEngine", ProcessEngine.class);

			start(engine, order(1, 3, 500));
			start(engine, order(2, 2, 100));

			Map<String, Object> boss = user("boss");
			System.out.println("pending events of boss:");
			for (Event event : engine.listAllEvents(boss).getDatals()) {
				System.out.println("  event " + event.getId() + " " + event.getTaskId() + " [" + event.getStartDescription() + "]");
			}
			System.out.println("pending events of clerk: " + engine.listAllEvents(user("clerk")).getTotal());

			// Takes the first pending event of boss, so the list must be non-empty; order 1's
			// approval step is what should put an event there.
			long eventId = engine.listAllEvents(boss).getDatals().get(0).getId();
			Event prepared = engine.prepare(eventId, boss);
			System.out.println("prepare event " + eventId + ": claimed by " + prepared.getDoneUser());

			// A fresh map is passed because, after complete, the order is read back from its
			// "order" key; the printout depends on complete having filled this map.
			Map<String, Object> done = user("boss");
			engine.complete(eventId, "approve", done);
			System.out.println("complete event " + eventId + ": order 1 is " + ((Map<?, ?>) done.get("order")).get("status"));
			System.out.println("pending events of boss: " + engine.listAllEvents(boss).getTotal());

			// Reuses the already completed event id; only a BasicException is caught, so any other
			// exception type escapes to the finally block.
			try {
				engine.complete(eventId, "approve", user("boss"));
			} catch (BasicException e) {
				System.out.println("complete event " + eventId + " again: " + e.getMessage());
			}
		} finally {
			// Closing in finally releases the context even when a call above throws.
			context.close();
		}
	}

	private static void start(ProcessEngine engine, Map<String, Object> order) {
		Map<String, Object> params = user("clerk");
		params.put("order", order);
		params.put("approver", "boss");
		System.out.println("start ORDER_APPROVAL for order " + order.get("id") + ":");
		engine.start("ORDER_APPROVAL", params);
		// Reads status from the same map given to start, so SHIPPED appears only if the service
		// task wrote into that map; null is shown as still waiting.
		System.out.println("  status: " + (order.get("status") == null ? "waiting for approval" : order.get("status")));
	}

	private static Map<String, Object> order(int id, int quantity, int unitPrice) {
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("id", id);
		order.put("quantity", quantity);
		order.put("unitPrice", unitPrice);
		return order;
	}

	private static Map<String, Object> user(String user) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", user);
		return params;
	}
}
