/*
 * Checks how the local engine rereads its definitions and reads its settings. redefine rewrites
 * the RELOADED task's expression directly through the DAO, and run starts P_RELOAD and reads back
 * v, so each assertion shows which definition the engine actually used. Further cases update and
 * query tasks through TaskService, including the SQL built from a user's rights, and read flows
 * from another schema through the schama property.
 */
package com.talvivex.solar2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.ibatis.SqlMapDaoFactoryBean;
import com.talvivex.solar2.engine.process.Flow;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskDepository;
import com.talvivex.solar2.engine.process.TaskService;
import com.talvivex.solar2.engine.process.impl.dao.FlowDao;
import com.talvivex.solar2.engine.process.impl.dao.TaskDao;
import com.talvivex.solar2.engine.process.spring.SolarEngineSqlMapClientFactoryBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;

import com.ibatis.sqlmap.client.SqlMapClient;

/** L11 reload, L12 TaskService, L13 settings. */
public class EngineSettingsTest extends EngineTestSupport {

	/**
	 * The task row is deleted and reinserted rather than updated, so only the database changes and
	 * any cached copy is left as it was.
	 */
	private static void redefine(String expression) {
		TaskDao taskDao = context.getBean("taskDao", TaskDao.class);
		Task task = taskDao.selectTaskById("RELOADED");
		taskDao.deleteTaskById("RELOADED");
		task.setExpression(expression);
		taskDao.insertTask(task);
	}

	/**
	 * The flow writes its result into the map passed to start, so v is read from that map
	 * afterwards.
	 */
	private static Object run() {
		java.util.Map<String, Object> p = params();
		engine.start("P_RELOAD", p);
		return p.get("v");
	}

	@Test
	public void reloadRereadsTheDefinitionsEvenWhenTheCacheIsIgnored() {
		InitConstans constans = new InitConstans();
		// A new InitConstans instance changes the static flag that Constants.isINGNORE_CACHE
		// reports, so it has to be switched off again in finally.
		constans.setIngnoreCache(true);
		try {
			redefine("v = 2");
			context.getBean("taskDepository", TaskDepository.class).init();
			// Re-running the depository's init still gives 1, and only the engine's reload below
			// picks up the new expression 2.
			assertEquals(1, run());
			engine.reload();
			assertEquals(2, run());
			assertTrue(Constants.isINGNORE_CACHE());
		} finally {
			constans.setIngnoreCache(false);
			redefine("v = 1");
			engine.reload();
		}
	}

	@Test
	public void debugReadsTheDefinitionsFromTheDatabaseOnEachCall() {
		ProcessEngineConfiguration configuration = context.getBean("processEngineConfiguration", ProcessEngineConfiguration.class);
		// In debug mode the definition is read from the database on each start, so v = 3 takes
		// effect without a reload; once debug is off, the start after restoring still gives 1.
		configuration.setDebug(true);
		try {
			redefine("v = 3");
			assertEquals(3, run());
		} finally {
			configuration.setDebug(false);
			redefine("v = 1");
		}
		assertEquals(1, run());
	}

	@Test
	public void taskServiceUpdatesListsAndFindsTasksAndParsesTheRights() {
		ProcessEngineEventTest.startOrder("P_ORDER", 10, "mgr");
		TaskService taskService = context.getBean("taskService", TaskService.class);
		Task quick = taskService.findTaskById("QUICK");
		quick.setValidSecond(30);
		taskService.updateTaskSecond(quick);
		assertEquals(30, taskService.findTaskById("QUICK").getValidSecond());
		List<String> userTasks = new ArrayList<String>();
		for (Task t : taskService.listUserTask()) {
			userTasks.add(t.getTaskId());
		}
		assertTrue(userTasks.toString(), userTasks.containsAll(java.util.Arrays.asList("APPROVE", "QUICK", "MULTI")));
		// The candidate pattern is wrapped in commas, so ann matches only as a whole entry of a
		// comma-separated candidate list.
		assertEquals("(rights_='R_MGR' and (candidate_ like '%,ann,%'))", taskService.getParseRightSql(params("user", "ann")));
		// QUICK's validity is set back to 5 seconds.
		quick.setValidSecond(5);
		taskService.updateTaskSecond(quick);
	}

	@Test
	public void schamaPrefixesEveryTable() throws Exception {
		jdbc.execute("CREATE SCHEMA ENG");
		// The copy in schema ENG has the same columns and no rows; inserting only P_ENG lets the
		// single result prove the DAO read ENG.ENGINE_FLOW rather than the default table.
		jdbc.execute("CREATE TABLE ENG.ENGINE_FLOW AS SELECT * FROM ENGINE_FLOW WHERE 1 = 0");
		jdbc.execute("INSERT INTO ENG.ENGINE_FLOW VALUES ('P_ENG', 'START', 'END', NULL)");
		SolarEngineSqlMapClientFactoryBean factory = new SolarEngineSqlMapClientFactoryBean();
		factory.setConfigLocation(new ClassPathResource("solar2/engine/sqlmap-config.xml"));
		factory.setDataSource(context.getBean("dataSource", DataSource.class));
		Properties properties = new Properties();
		properties.put("schama", "ENG");
		factory.setSqlMapClientProperties(properties);
		factory.afterPropertiesSet();
		SqlMapDaoFactoryBean dao = new SqlMapDaoFactoryBean();
		dao.setDaoInterface(FlowDao.class);
		dao.setSqlMapClient((SqlMapClient) factory.getObject());
		List<Flow> flows = ((FlowDao) dao.getObject()).selectFlow();
		assertEquals(1, flows.size());
		assertEquals("P_ENG", flows.get(0).getProcessId());
	}
}
