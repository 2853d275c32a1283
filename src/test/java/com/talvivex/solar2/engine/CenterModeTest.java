/*
 * Runs a center and a business system as two Spring contexts in one JVM, joined by a TCP
 * connection on a loopback port. Setup order matters: the business context starts first so its
 * server port is known, an in-memory H2 database in Oracle mode is built from scripts, an
 * ENGINE_CLIENT row points "business" at that port, and only then does the center context start,
 * because the center loads its clients when it starts. Each test starts flows on the center and
 * checks the calls the business recorder logged, together with the event rows read directly
 * through JDBC.
 */
package com.talvivex.solar2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.module.tcp.server.TcpServerEndpoint;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.ProcessEngine;
import com.talvivex.solar2.engine.process.TaskDepository;
import com.talvivex.solar2.engine.query.QueryParam;
import com.talvivex.solar2.engine.remote.RemoteTcpClientFactory;
import com.talvivex.solar2.engine.remote.process.handlers.RemoteServiceTaskHandler;
import com.talvivex.solar2.engine.remote.process.handlers.RemoteServiceTaskHandler.RemoteExpression;
import com.talvivex.solar2.engine.remote.service.RemotingProcessEngineService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/** C1 to C5: a center and a business system, in one JVM, talking over a loopback port. */
public class CenterModeTest {

	private static ClassPathXmlApplicationContext business;
	private static ClassPathXmlApplicationContext center;
	private static ProcessEngine engine;
	private static JdbcTemplate jdbc;
	/**
	 * The recorder's own list inside the business context, so entries added by remotely invoked
	 * business beans are visible here; clear empties it before each test.
	 */
	private static List<String> calls;

	@BeforeClass
	public static void start() {
		business = new ClassPathXmlApplicationContext("business-context.xml");
		calls = business.getBean("recorder", Recorder.class).calls;
		SimpleDriverDataSource dataSource = new SimpleDriverDataSource(new org.h2.Driver(), "jdbc:h2:mem:center;MODE=Oracle;DB_CLOSE_DELAY=-1");
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.addScript(new ClassPathResource("solar2/engine/schema.sql"));
		populator.addScript(new ClassPathResource("center-data.sql"));
		DatabasePopulatorUtils.execute(populator, dataSource);
		jdbc = new JdbcTemplate(dataSource);
		// The port is read from the running business endpoint, giving a URL such as localhost:
		// followed by that port; the row must exist before the center context is created.
		jdbc.update("INSERT INTO ENGINE_CLIENT VALUES ('business', ?)", "localhost:" + business.getBean(TcpServerEndpoint.class).getPort());
		center = new ClassPathXmlApplicationContext("center-context.xml");
		engine = center.getBean("processEngine", ProcessEngine.class);
	}

	/** The engine mode and the depositories' caches are static: the local engine gets its own back. */
	@AfterClass
	public static void stop() {
		center.close();
		business.close();
		Constants.setENGINE_MODE("");
		// The local engine exists only when an EngineTestSupport subclass already built
		// test-context.xml in this JVM; reloading it rereads the definitions into the static
		// caches that the center replaced.
		if (EngineTestSupport.engine != null) {
			EngineTestSupport.engine.reload();
		}
	}

	@Before
	public void clear() {
		calls.clear();
	}

	/**
	 * The order's id equals the amount, so an amount of 10 becomes business id '10'; a and b feed
	 * the service task's additions, and user and manager supply the starting user and the
	 * candidate.
	 */
	private static Map<String, Object> order(int amount) {
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("id", amount);
		Map<String, Object> params = EngineTestSupport.params("a", 2, "b", 3, "amount", amount, "order", order, "user", "clerk", "manager", "mgr");
		return params;
	}

	private static long approval(int amount) {
		engine.start("F_MAIN", order(amount));
		// The newest event row is taken as the one this start created, which holds while tests run
		// one at a time.
		return jdbc.queryForObject("SELECT MAX(ID_) FROM ENGINE_EVENT", Long.class);
	}

	@Test
	public void serviceTasksAndTaskListenersRunOnTheBusinessSystemAndRemoteCaseBranches() {
		engine.start("F_MAIN", order(10));
		// The task listener's before and after entries bracket two remote additions, 2+3 and 3+2,
		// all performed on the business side.
		assertEquals(Arrays.asList("before SVC", "add 2+3", "add 3+2", "after SVC"), calls);
		// An amount of 10 creates no event and no pending task, so the flow passes the approval
		// step without stopping.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM ENGINE_EVENT WHERE FLOW_ID_ = 'F_MAIN' AND BUSSINES_ID_ = '10'", Integer.class).intValue());
		assertEquals(0, center.getBean("taskDepository", TaskDepository.class).findTasks("MAIN_d1", "F_MAIN").size());
		// Lines are split on CRLF and read as client#expression; both lines belong to client
		// business, so their expressions are joined into one string, each followed by a semicolon.
		List<RemoteExpression> lines = new RemoteServiceTaskHandler().getRemoteExpressionList("business#a = 1\r\nbusiness#b = 2\r\n", "SVC");
		assertEquals("a = 1;b = 2;", lines.get(0).getExpressions());
	}

	@Test
	public void userEventCarriesItsFlowAndIsPreparedResetAndCompleted() {
		long id = approval(1500);
		// An amount of 1500 stops at APPROVE, and the event listener records the new event with
		// done 0.
		assertEquals("event APPROVE " + id + " done 0", calls.get(calls.size() - 1));
		Event event = engine.listCustomEvents(EngineTestSupport.params("user", "mgr", "id", id)).getDatals().get(0);
		assertEquals("F_MAIN", event.getFlowId());
		assertEquals(id, event.getLinkId());
		assertEquals(1, engine.queryCustomPageEvents(EngineTestSupport.params("user", "mgr", "queryParam", new QueryParam())).getTotal());
		Map<String, Object> mgr = EngineTestSupport.params("user", "mgr");
		// bob is not a candidate and gets done 2; mgr claims the event and gets 0.
		assertEquals(2, engine.prepare(id, EngineTestSupport.params("user", "bob")).getDone());
		assertEquals(0, engine.prepare(id, mgr).getDone());
		engine.reset(id, mgr);
		assertEquals(0, (int) jdbc.queryForObject("SELECT DONE_ FROM ENGINE_EVENT WHERE ID_ = ?", Integer.class, id));
		engine.complete(id, "approve", mgr);
		assertEquals("event APPROVE " + id + " done 1", calls.get(calls.size() - 1));
		// The first event of a run is its own link, so the history row keeps LINK_ID_ equal to its
		// ID_.
		assertEquals(id, (long) jdbc.queryForObject("SELECT LINK_ID_ FROM ENGINE_EVENT_HIS WHERE ID_ = ?", Long.class, id));
		try {
			engine.complete(id, "approve", mgr);
			fail();
		} catch (BasicException e) {
			assertEquals("error.event.done", e.getMessage());
		}
		// A manager name containing an apostrophe must still be stored and matched as a candidate.
		Map<String, Object> quoted = order(1600);
		quoted.put("manager", "o'brien");
		engine.start("F_MAIN", quoted);
		long obrien = jdbc.queryForObject("SELECT MAX(ID_) FROM ENGINE_EVENT", Long.class);
		assertEquals(0, engine.prepare(obrien, EngineTestSupport.params("user", "o'brien")).getDone());
	}

	@Test
	public void timeoutCompletesTheEventsPastTheirTime() {
		long id = approval(2000);
		// Subtracting 1 moves the start date back one day; both the live row and its history copy
		// are moved so the timeout check and the timeout run see the same date.
		jdbc.update("UPDATE ENGINE_EVENT SET START_DATE_ = START_DATE_ - 1 WHERE ID_ = ?", id);
		jdbc.update("UPDATE ENGINE_EVENT_HIS SET START_DATE_ = START_DATE_ - 1 WHERE ID_ = ?", id);
		try {
			engine.prepare(id, EngineTestSupport.params("user", "mgr"));
			fail();
		} catch (BasicException e) {
			assertEquals("error.event.timeout", e.getMessage());
		}
		engine.timeout();
		assertEquals("timeout", jdbc.queryForObject("SELECT DONE_TYPE_ FROM ENGINE_EVENT_HIS WHERE ID_ = ?", String.class, id));
	}

	@Test
	public void forLoopsOnTheCenter() {
		engine.start("F_LOOP", EngineTestSupport.params());
		// F_LOOP runs its body three times; F_NEST runs two nested loops of two, giving four
		// additions in row-major order.
		assertEquals(Arrays.asList("add 1+0", "add 2+0", "add 3+0"), calls);
		calls.clear();
		engine.start("F_NEST", EngineTestSupport.params());
		assertEquals(Arrays.asList("add 1+1", "add 1+2", "add 2+1", "add 2+2"), calls);
	}

	@Test
	public void subProcessReturnsToItsParentThroughEnd() {
		engine.start("F_SUB", EngineTestSupport.params());
		assertEquals(Arrays.asList("add 1+1", "add 9+9"), calls);
	}

	@Test
	public void parallelForksAndJoins() {
		engine.start("F_PAR", EngineTestSupport.params());
		// The five branches of the fork are recorded in order 1 to 5 before the join continues the
		// flow.
		assertEquals(Arrays.asList("add 1+0", "add 2+0", "add 3+0", "add 4+0", "add 5+0"), calls);
	}

	@Test
	public void aBusinessBeansOwnErrorReachesTheCenter() {
		try {
			engine.start("F_BAD", EngineTestSupport.params());
			fail();
		} catch (BasicException e) {
			// The business bean's own error code arrives unchanged on the center as the
			// BasicException message.
			assertEquals("error.order.amount", e.getMessage());
		}
	}

	@Test
	public void aListenerThatVetoedOnceRunsAgain() {
		Map<String, Object> veto = order(1200);
		veto.put("veto", true);
		try {
			// The veto aborts the first start, and the following approval of the same amount still
			// reaches the listener, which records done 0.
			engine.start("F_MAIN", veto);
			fail();
		} catch (BasicException e) {
			assertEquals("error.order.veto", e.getMessage());
		}
		long id = approval(1200);
		assertEquals("event APPROVE " + id + " done 0", calls.get(calls.size() - 1));
	}

	@Test
	public void clientsLoadAtStartAndReloadAndAnUnknownServiceIsRefused() throws Exception {
		RemoteTcpClientFactory factory = center.getBean(RemoteTcpClientFactory.class);
		String url = jdbc.queryForObject("SELECT URL_ FROM ENGINE_CLIENT", String.class);
		// The client already loaded stays available until reload, which then finds no rows and
		// drops it; the finally block puts the row back and reloads so later tests can reach the
		// business system.
		jdbc.update("DELETE ENGINE_CLIENT");
		try {
			assertNotNull(factory.getProxyClientService("business"));
			factory.reload();
			assertNull(factory.getProxyClientService("business"));
		} finally {
			jdbc.update("INSERT INTO ENGINE_CLIENT VALUES ('business', ?)", url);
			factory.reload();
		}
		try {
			engine.start("F_NOBODY", EngineTestSupport.params());
			fail();
		} catch (EngineException e) {
			// F_NOBODY names a client that is not defined, so the start is refused with this
			// message.
			assertEquals("[NOBODY] task remoting client  [nobody] not defined !", e.getMessage());
		}
	}

	@Test
	public void reloadRereadsTheFlows() {
		jdbc.update("INSERT INTO ENGINE_FLOW_DEF VALUES ('F_NEW', 'CP_CHILD')");
		jdbc.update("INSERT INTO ENGINE_TASK (ID_, FLOW_ID_, TYPE_, EXPRESSION_) VALUES ('CHILD', 'F_NEW', 'SERVICE', 'business#recorder.add(5, 5)')");
		try {
			engine.start("F_NEW", EngineTestSupport.params());
			fail();
		} catch (EngineException e) {
			// Rows inserted directly are unknown until reload, so the new flow at first has no
			// process id.
			assertEquals("processId is null", e.getMessage());
		}
		engine.reload();
		engine.start("F_NEW", EngineTestSupport.params());
		assertEquals(Arrays.asList("add 5+5"), calls);
	}

	@Test
	public void remotingProcessEngineServiceHandsOnToTheEngine() {
		// The service is given a DefaultMessage carrying the order and forwards each call to the
		// engine; after complete, the event no longer appears in the user's list.
		RemotingProcessEngineService service = center.getBean(RemotingProcessEngineService.class);
		DefaultMessage msg = new DefaultMessage();
		msg.putAll(order(3000));
		service.start("F_MAIN", msg);
		long id = jdbc.queryForObject("SELECT MAX(ID_) FROM ENGINE_EVENT", Long.class);
		Map<String, Object> mgr = EngineTestSupport.params("user", "mgr");
		assertEquals(id, service.listCustomEvents(EngineTestSupport.params("user", "mgr", "id", id)).getDatals().get(0).getId());
		assertEquals(3000, ((Map<?, ?>) service.findBussinesObject(id).getEntry().get("order")).get("id"));
		assertEquals(1, service.queryCustomPageEvents(EngineTestSupport.params("user", "mgr", "queryParam", new QueryParam())).getTotal());
		assertEquals("mgr", service.prepare(id, mgr).getDoneUser());
		service.reset(id, mgr);
		service.complete(id, "approve", mgr);
		assertEquals(0, service.listCustomEvents(EngineTestSupport.params("user", "mgr", "id", id)).getTotal());
	}
}
