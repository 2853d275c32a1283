/*
 * Runs the test processes through engine.start and single tasks through engine.execute, then
 * checks what each run wrote back. Every test builds its parameter map with params and reads
 * results from that same map afterwards, so the assertions rely on the engine writing into the
 * caller's map; recorder.calls shows which bean methods and listeners ran, in order.
 */
package com.talvivex.solar2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talvivex.solar.BasicException;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** L1 start: each task type, and L2 execute. */
public class ProcessEngineStartTest extends EngineTestSupport {

	@Test
	public void serviceTaskRunsItsExpressionOnABeanBetweenTheTaskListeners() {
		// With a=2 and b=3 the bean's add puts 5 under sum; the exact list of three calls holds
		// only if recorder.calls is empty when the test starts.
		Map<String, Object> p = params("a", 2, "b", 3);
		engine.start("P_SVC", p);
		assertEquals(5, p.get("sum"));
		assertEquals(Arrays.asList("before ADD", "add 2+3", "after ADD"), recorder.calls);
	}

	@Test
	public void ifelseTakesTheFlowOfItsCondition() {
		Map<String, Object> big = params("amount", 1500);
		Map<String, Object> small = params("amount", 10);
		// Two separate runs of the same process, each with its own map: 1500 must lead to size big
		// and 10 to size small.
		engine.start("P_IF", big);
		engine.start("P_IF", small);
		assertEquals("big", big.get("size"));
		assertEquals("small", small.get("size"));
	}

	@Test
	public void caseTakesTheFirstFlowWhoseConditionHolds() {
		Map<String, Object> p = params("kind", "b");
		engine.start("P_CASE", p);
		assertEquals("b", p.get("picked"));
	}

	@Test
	public void forstartIteratesTheCollectionUntilForend() {
		// Items 1+2+3+4 give total 10; in the second run the nested rows [1,2] and [3] give 1+2+3
		// = 6.
		Map<String, Object> p = params("items", Arrays.asList(1, 2, 3, 4), "total", 0);
		engine.start("P_EACH", p);
		assertEquals(10, p.get("total"));
		p = params("rows", Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3)), "total", 0);
		engine.start("P_ROWS", p);
		assertEquals(6, p.get("total"));
	}

	@Test
	public void forLoopsWhileItsConditionHolds() {
		Map<String, Object> p = params("count", 0);
		engine.start("P_FOR", p);
		assertEquals(3, p.get("count"));
		p = params("count", 0);
		engine.start("P_NEST", p);
		assertEquals(6, p.get("count"));
	}

	@Test
	public void subProcessReturnsToItsParentAtEnd() {
		Map<String, Object> p = params("a", 1, "b", 2);
		engine.start("P_SUB", p);
		assertEquals(6, p.get("after"));
	}

	@Test
	public void parallelForksEveryFlowAndJoinsWhenTheLastBranchArrives() {
		Map<String, Object> p = params();
		engine.start("P_PAR", p);
		assertEquals(3, p.get("joined"));
		assertEquals(Arrays.asList("a", "big"), Arrays.asList(p.get("picked"), p.get("size")));
	}

	@Test
	public void routeTaskRunsTheMessageThroughTheServiceRoute() {
		engine.start("P_ROUTE", params("amount", 7));
		assertEquals(Arrays.asList("route 7"), recorder.calls);
	}

	@Test
	public void aBeansOwnErrorReachesTheCaller() {
		try {
			// The refuse bean's BasicException must reach this catch with its own code as the
			// message.
			engine.start("P_REFUSE", params("amount", 1));
			fail();
		} catch (BasicException e) {
			assertEquals("error.order.amount", e.getMessage());
		}
	}

	@Test
	public void executeEvaluatesOneTask() {
		Map<String, Object> p = params("a", 4, "b", 4);
		engine.execute("ADD", p);
		assertEquals(8, p.get("sum"));
	}

	@Test
	public void unknownTaskAndMissingFlowAreRefused() {
		try {
			engine.execute("NOPE", params());
			fail();
		} catch (EngineException e) {
			assertEquals("task NOPE not exist!", e.getMessage());
		}
		try {
			engine.start("P_BROKEN", params());
			fail();
		} catch (EngineException e) {
			// The message names the process and the node whose flow is missing, as process.node.
			assertEquals("P_BROKEN.BIG 's flow not exist!", e.getMessage());
		}
		try {
			engine.start("P_NOPE", params());
			fail();
		} catch (EngineException e) {
			assertEquals("P_NOPE.START 's flow not exist!", e.getMessage());
		}
	}
}
