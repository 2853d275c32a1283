/*
 * Checks paging of the orders statement through the shared testQueryEngine bean, and the engine's
 * queryCustomPageEvents. The assertions assume orders holds 25 rows with IDs counting from 1, five
 * of them with status HOLD. Tests that change the bean's dbType set it back to null in a finally
 * block, because the bean comes from the shared context and a leftover type would change what
 * later tests run.
 */
package com.talvivex.solar2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talvivex.solar.BasicException;
import com.talvivex.solar2.engine.query.Pagination;
import com.talvivex.solar2.engine.query.QueryEngine;
import com.talvivex.solar2.engine.query.QueryParam;
import com.talvivex.solar2.engine.query.impl.QueryEngineImpl;

import java.util.Map;

import org.junit.Test;

/** D1 QueryEngine.query, and L9 queryCustomPageEvents. */
public class QueryEngineTest extends EngineTestSupport {

	private static QueryEngineImpl queryEngine() {
		return context.getBean("testQueryEngine", QueryEngineImpl.class);
	}

	/**
	 * String.valueOf lets the comparison hold whatever type the ID column has at run time, despite
	 * the map's declared String values.
	 */
	private static Object id(Pagination<Map<String, String>> page, int row) {
		return String.valueOf(((Map<?, ?>) page.getDatals().get(row)).get("ID"));
	}

	@Test
	public void aPageHasItsRowsAndTheTotalFromCountnum() {
		QueryParam qp = new QueryParam();
		// pageStart is a page number: page 2 of 10 rows starts at row 11, which is ID 11.
		qp.setPageStart(2);
		qp.setPageLimit(10);
		Pagination<Map<String, String>> page = queryEngine().query("orders", qp);
		assertEquals(25, page.getTotal());
		assertEquals(11, page.getStart());
		assertEquals(10, page.getDatals().size());
		assertEquals("11", id(page, 0));
		qp = new QueryParam();
		qp.put("status", "HOLD");
		assertEquals(5, queryEngine().query("orders", qp).getTotal());
	}

	@Test
	public void anEmptyLaterPageFallsBackToTheFirstRows() {
		QueryParam qp = new QueryParam();
		// Page 5 of 10 would start at row 41, past the 25 rows, so the engine gives page 1
		// instead, starting at ID 1.
		qp.setPageStart(5);
		qp.setPageLimit(10);
		Pagination<Map<String, String>> page = queryEngine().query("orders", qp);
		assertEquals(1, page.getStart());
		assertEquals(10, page.getDatals().size());
		assertEquals("1", id(page, 0));
	}

	@Test
	public void countTypeTakesTheTotalFromTheCountStatementUpToCountLimit() {
		QueryParam qp = new QueryParam();
		assertEquals(25, queryEngine().query("orders", qp, QueryEngine.Type.COUNT).getTotal());
		qp = new QueryParam();
		// With page control off, the total and the returned rows stop at 20, while the same query
		// with paging on counted 25.
		qp.setPageCtrl(false);
		Pagination<Map<String, String>> page = queryEngine().query("orders", qp, QueryEngine.Type.COUNT);
		assertEquals(20, page.getTotal());
		assertEquals(20, page.getDatals().size());
	}

	@Test
	public void aDbTypeRunsItsVariantOrTheStatementItself() {
		QueryEngineImpl queryEngine = queryEngine();
		try {
			queryEngine.setDbType("MYSQL");
			QueryParam qp = new QueryParam();
			// Under MYSQL, page 3 of 5 rows starts at row 11, and the VARIANT column shows the
			// MYSQL variant ran; page 9 would start at row 41, so it falls back to ID 1.
			qp.setPageStart(3);
			qp.setPageLimit(5);
			Pagination<Map<String, String>> page = queryEngine.query("orders", qp);
			assertEquals("MYSQL", page.getDatals().get(0).get("VARIANT"));
			assertEquals("11", id(page, 0));
			qp = new QueryParam();
			qp.setPageStart(9);
			qp.setPageLimit(5);
			assertEquals("1", id(queryEngine.query("orders", qp), 0));
			// DB2 must still count all 25 rows, whether from its own variant or from the plain
			// statement.
			queryEngine.setDbType("DB2");
			assertEquals(25, queryEngine.query("orders", new QueryParam()).getTotal());
		} finally {
			queryEngine.setDbType(null);
		}
	}

	@Test
	public void sybaseRefusesAParameterThatInjectsSql() {
		QueryEngineImpl queryEngine = queryEngine();
		try {
			queryEngine.setDbType("SYBASE");
			QueryParam qp = new QueryParam();
			// A value carrying quotes that would widen the condition must be refused with
			// error.sql.param under SYBASE.
			qp.put("status", "x' or '1'='1");
			queryEngine.query("orders", qp);
			fail();
		} catch (BasicException e) {
			assertEquals("error.sql.param", e.getMessage());
		} finally {
			queryEngine.setDbType(null);
		}
	}

	@Test
	public void queryCustomPageEventsGivesAPageOfTheUsersEvents() {
		// A total of 1 holds only if no other event for user pat exists when this runs; the row's
		// ID_ must equal the id that startOrder returned.
		long id = ProcessEngineEventTest.startOrder("P_ORDER", 11, "pat");
		Pagination<Map<String, String>> page = engine.queryCustomPageEvents(params("user", "pat", "queryParam", new QueryParam()));
		assertEquals(1, page.getTotal());
		assertEquals(String.valueOf(id), String.valueOf(page.getDatals().get(0).get("ID_")));
	}
}
