/*
 * Mutable parameter bean for one generic query or write. It names a table and carries an optional
 * row map, a list of Condition filters, a list of order strings, a loosely typed column selection,
 * and paging settings. Nothing here validates or combines these fields; whatever consumes the bean
 * decides how they become SQL. Paging starts with startPage 1 and pageSize 10 until a setter
 * changes them.
 */
package com.talvivex.solar2.engine.crud;

import java.util.List;
import java.util.Map;

/**
 * 通用增删改查的参数
 */
public class CrudParam {

	private String tableName;

	private Map<String, Object> data;

	/**
	 * Null or empty both leave the list without conditions; this class does not tell them apart.
	 */
	private List<Condition> where;

	private List<String> orders;

	/**
	 * 查询列：null为全部，或String、String[]、Collection、Map(列名 AS 别名)
	 */
	private Object columns;

	/**
	 * False by default, so startPage and pageSize stay set but unused unless a caller turns paging
	 * on.
	 */
	private boolean paging;

	private int startPage = 1;

	private int pageSize = 10;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public List<Condition> getWhere() {
		return where;
	}

	public void setWhere(List<Condition> where) {
		this.where = where;
	}

	public List<String> getOrders() {
		return orders;
	}

	public void setOrders(List<String> orders) {
		this.orders = orders;
	}

	public Object getColumns() {
		return columns;
	}

	public void setColumns(Object columns) {
		this.columns = columns;
	}

	public boolean isPaging() {
		return paging;
	}

	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 查询条件：data为数组或集合时取IN，fuzzy时取LIKE
	 */
	public static class Condition {

		private String column;

		private Object data;

		private boolean fuzzy;

		public String getColumn() {
			return column;
		}

		public void setColumn(String column) {
			this.column = column;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public boolean isFuzzy() {
			return fuzzy;
		}

		public void setFuzzy(boolean fuzzy) {
			this.fuzzy = fuzzy;
		}
	}
}
