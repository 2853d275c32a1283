/*
 * Shares one local engine context, built from test-context.xml, among all subclasses in the JVM.
 * The first test to run creates it in a @Before method and keeps the engine, a JdbcTemplate over
 * the same DataSource and the recorder in static fields; every test then starts with an empty call
 * list.
 */
package com.talvivex.solar2.engine;

import com.talvivex.solar2.engine.process.ProcessEngine;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** The local engine as test-context.xml hosts it, started once for all the tests. */
public abstract class EngineTestSupport {

	protected static ClassPathXmlApplicationContext context;
	protected static ProcessEngine engine;
	protected static JdbcTemplate jdbc;
	protected static Recorder recorder;

	@Before
	public void startEngine() {
		// Static fields make the context live for the whole JVM and be shared by all subclasses;
		// CenterModeTest checks engine for null to learn whether it was built.
		if (context == null) {
			context = new ClassPathXmlApplicationContext("test-context.xml");
			engine = context.getBean("processEngine", ProcessEngine.class);
			jdbc = new JdbcTemplate(context.getBean("dataSource", javax.sql.DataSource.class));
			recorder = context.getBean("recorder", Recorder.class);
		}
		// Calls left by the previous test would otherwise show up in this test's assertions.
		recorder.calls.clear();
	}

	/**
	 * Takes alternating keys and values, so params("a", 2) gives {a=2}. Keys must be Strings, and
	 * an odd argument count throws ArrayIndexOutOfBoundsException when the last key is read.
	 */
	protected static Map<String, Object> params(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
