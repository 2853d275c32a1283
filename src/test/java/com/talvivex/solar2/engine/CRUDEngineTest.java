/*
 * Exercises the CRUD engine against the CRUD_ITEM table, reseeded before every test with rows 1
 * apple fruit, 2 pear fruit and 3 leek veg. The helpers build a CrudParam for the table, add
 * conditions and reduce a search to its ordered list of IDs, so each assertion compares plain
 * integer lists. The tests cover bulk and single-row writes, paging, the row threshold, condition
 * forms, the accepted shapes of the column list, and the messages of refused calls.
 */
package com.talvivex.solar2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talvivex.solar2.engine.crud.CRUDEngine;
import com.talvivex.solar2.engine.crud.CrudParam;
import com.talvivex.solar2.engine.crud.CrudParam.Condition;
import com.talvivex.solar2.engine.crud.impl.CRUDEngineImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** D2 CRUDEngine on the CRUD_ITEM table. */
public class CRUDEngineTest extends EngineTestSupport {

	private CRUDEngine crud;

	/**
	 * A LinkedHashMap keeps the columns in ID, NAME, KIND order, so a differently ordered map in a
	 * later test really varies the column order per row.
	 */
	private static Map<String, Object> item(int id, String name, String kind) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("ID", id);
		item.put("NAME", name);
		item.put("KIND", kind);
		return item;
	}

	/**
	 * Every search is ordered by ID, which makes the lists from ids deterministic. The conditions
	 * are copied into an ArrayList, so the CrudParam holds a resizable list rather than the
	 * fixed-size varargs view.
	 */
	private static CrudParam param(Map<String, Object> data, Condition... where) {
		CrudParam param = new CrudParam();
		param.setTableName("CRUD_ITEM");
		param.setData(data);
		param.setWhere(new ArrayList<Condition>(Arrays.asList(where)));
		param.setOrders(Arrays.asList("ID"));
		return param;
	}

	private static Condition condition(String column, Object data, boolean fuzzy) {
		Condition c = new Condition();
		c.setColumn(column);
		c.setData(data);
		c.setFuzzy(fuzzy);
		return c;
	}

	/**
	 * The ID comes back as whatever Number the driver produces, so intValue normalises it and the
	 * result compares equal to a list of Integer literals.
	 */
	private List<Object> ids(CrudParam param) {
		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> row : crud.searchData(param)) {
			ids.add(((Number) row.get("ID")).intValue());
		}
		return ids;
	}

	@Before
	public void fill() {
		crud = context.getBean("crudEngine", CRUDEngine.class);
		Map<String, List<Map<String, Object>>> data = new HashMap<String, List<Map<String, Object>>>();
		data.put("CRUD_ITEM", Arrays.asList(item(1, "apple", "fruit"), item(2, "pear", "fruit"), item(3, "leek", "veg")));
		// Passing true clears the table first, as the later call with true confirms, so every test
		// starts from exactly the three seed rows.
		crud.insertDatas(data, true);
	}

	@Test
	public void insertDatasClearsTheTableOrAppendsToIt() {
		Map<String, List<Map<String, Object>>> data = new HashMap<String, List<Map<String, Object>>>();
		// A row whose columns arrive as KIND, NAME, ID with a null KIND, inserted next to a name
		// containing apostrophes, checks that each row is written by column name and that quotes
		// survive.
		Map<String, Object> reordered = new LinkedHashMap<String, Object>();
		reordered.put("KIND", null);
		reordered.put("NAME", "yam");
		reordered.put("ID", 5);
		data.put("CRUD_ITEM", Arrays.asList(item(4, "O'Brien's kale", "veg"), reordered));
		crud.insertDatas(data, false);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(param(null)));
		assertEquals("O'Brien's kale", crud.searchData(param(null, condition("ID", 4, false))).get(0).get("NAME"));
		Map<String, Object> yam = crud.searchData(param(null, condition("ID", 5, false))).get(0);
		assertEquals(Arrays.asList("yam", null), Arrays.asList(yam.get("NAME"), yam.get("KIND")));
		// With true the table is emptied before this batch is written, so only 4 and 5 remain out
		// of the five rows.
		crud.insertDatas(data, true);
		assertEquals(Arrays.asList(4, 5), ids(param(null)));
	}

	@Test
	public void insertUpdateAndDeleteOneRow() {
		crud.insertData(param(item(5, "fig", "fruit")));
		crud.updateData(param(Collections.<String, Object>singletonMap("NAME", "big fig"), condition("ID", 5, false)));
		assertEquals("big fig", crud.searchData(param(null, condition("ID", 5, false))).get(0).get("NAME"));
		// Deleting KIND = fruit removes apple, pear and the new fig, leaving only leek with ID 3.
		crud.deleteData(param(null, condition("KIND", "fruit", false)));
		assertEquals(Arrays.asList(3), ids(param(null)));
	}

	@Test
	public void searchPagesOrStopsAtTheThresholdAndFiltersByConditions() {
		CrudParam page = param(null);
		page.setPaging(true);
		page.setStartPage(2);
		page.setPageSize(2);
		// Page 2 of size 2 over three rows holds only the third row, which shows startPage counts
		// from 1.
		assertEquals(Arrays.asList(3), ids(page));
		((CRUDEngineImpl) crud).setThresholdValue(2);
		try {
			assertEquals(Arrays.asList(1, 2), ids(param(null)));
		} finally {
			((CRUDEngineImpl) crud).setThresholdValue(CRUDEngineImpl.THRESHOLD_VALUE);
		}
		// Only ID = 3 narrows the result here: the result [3] shows the two empty-string
		// conditions leave the rows unfiltered.
		assertEquals(Arrays.asList(3), ids(param(null, condition("NAME", "", true), condition("KIND", "", false), condition("ID", 3, false))));
		assertEquals(Arrays.asList(1, 2), ids(param(null, condition("NAME", "p", true))));
		// An array with fuzzy matching ORs the patterns: "ea" finds pear and "ee" finds leek.
		assertEquals(Arrays.asList(2, 3), ids(param(null, condition("NAME", new String[] { "ea", "ee" }, true))));
		assertEquals(Arrays.asList(1, 3), ids(param(null, condition("ID", new Integer[] { 1, 3 }, false))));
		// A List acts as a set of exact values; "fig" matches nothing, so only pear is returned.
		assertEquals(Arrays.asList(2), ids(param(null, condition("NAME", Arrays.asList("pear", "fig"), false))));
		CrudParam byCondition = param(null, condition("KIND", "veg", false));
		// A search with a condition but no order columns is accepted, unlike the unconditioned
		// search refused in refusesWhatItCannotDoSafely.
		byCondition.setOrders(null);
		assertEquals(Arrays.asList(3), ids(byCondition));
	}

	@Test
	public void searchTakesEachFormOfColumns() {
		CrudParam param = param(null, condition("ID", 1, false));
		param.setColumns("ID, NAME");
		// A comma-separated string is accepted, and the row map for the two named columns holds
		// four entries.
		assertEquals(4, crud.searchData(param).get(0).size());
		param.setColumns(new String[] { "ID", "KIND" });
		assertEquals("fruit", crud.searchData(param).get(0).get("KIND"));
		param.setColumns(Arrays.asList("ID", "NAME"));
		assertEquals("apple", crud.searchData(param).get(0).get("NAME"));
		// A Map gives column-to-alias pairs, so NAME comes back under the key "title".
		param.setColumns(Collections.singletonMap("NAME", "title"));
		assertEquals("apple", crud.searchData(param).get(0).get("title"));
		param.setColumns(1);
		refused("CRUD查找列参数不支持[java.lang.Integer]类型", param, "search");
	}

	@Test
	public void refusesWhatItCannotDoSafely() {
		refused("CRUD参数为null", null, "insert");
		refused("执行insertData方法没有发现数据", param(null), "insert");
		refused("执行updateData方法没有发现数据", param(null, condition("ID", 1, false)), "update");
		refused("更新没有条件，不进行该操作", param(item(1, "x", "y")), "update");
		refused("删除没有条件，不进行该操作", param(null), "delete");
		CrudParam unordered = param(null);
		unordered.setOrders(null);
		refused("没有排序列，无法进行查找", unordered, "search");
	}

	/**
	 * Dispatches on the call name and expects the engine's EngineException with exactly this
	 * message. The AssertionError from fail is not an EngineException, so it passes through the
	 * catch and fails the test when nothing is refused.
	 */
	private void refused(String message, CrudParam param, String call) {
		try {
			if (call.equals("insert")) {
				crud.insertData(param);
			} else if (call.equals("update")) {
				crud.updateData(param);
			} else if (call.equals("delete")) {
				crud.deleteData(param);
			} else {
				crud.searchData(param);
			}
			fail("expected " + message);
		} catch (EngineException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
