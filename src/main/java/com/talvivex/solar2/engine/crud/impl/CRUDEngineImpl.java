/*
 * Runs generic insert, update, delete and paged search on any table by building SQL text from
 * CrudParam and executing it over JDBC. Each public method builds a statement plus an ordered list
 * of bind values, with getWhere, getOrderBy, getSearchColumns and getPagingWhere supplying
 * fragments, and passes both to executeSql, which binds by position, so list order must match
 * placeholder order. insertDatas instead uses named iBATIS statements with values written into the
 * text. setSqlMapClient must be called before any operation.
 */
package com.talvivex.solar2.engine.crud.impl;

import com.talvivex.solar.utils.string.StringUtils;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.crud.CRUDEngine;
import com.talvivex.solar2.engine.crud.CrudParam;
import com.talvivex.solar2.engine.crud.CrudParam.Condition;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class CRUDEngineImpl implements CRUDEngine {
	private static final Logger LOGGER = LoggerFactory.getLogger(CRUDEngineImpl.class);

	private SqlMapClientTemplate sqlMapClientTemplate = new SqlMapClientTemplate();

	//是否对结果集进行限制
	private boolean hasThreshold = true;

	public void setThreshold(boolean hasThreshold) {
		this.hasThreshold = hasThreshold;
	}

	//默认结果集限制为5000
	public static int THRESHOLD_VALUE = 5000;

	/**
	 * Copied from THRESHOLD_VALUE when the instance is created, so changing the static later
	 * affects only instances built afterwards.
	 */
	private int thresholdValue = THRESHOLD_VALUE;

	public void setThresholdValue(int thresholdValue) {
		this.thresholdValue = thresholdValue;
	}

	/**
	 * Each key is a table name and its list holds rows as column-to-value maps. With clear, the
	 * table is emptied through deleteAll before its rows go in. Rows are inserted one at a time
	 * and the first failure throws, after earlier rows have already run.
	 */
	public void insertDatas(Map<String, List<Map<String, Object>>> data, boolean clear) {
		Entry<String, List<Map<String, Object>>> entry;
		Map<String, String> param;
		Iterator<Entry<String, List<Map<String, Object>>>> iter = data.entrySet().iterator();
		while (iter.hasNext()) {
			entry = iter.next();
			// One parameter map per table: tableName stays while fields and datas are overwritten
			// for each row.
			param = new HashMap<String, String>();
			param.put("tableName", entry.getKey());
			if (clear) {
				try {
					sqlMapClientTemplate.getSqlMapClient().delete("com.talvivex.solar2.engine.crud.CRUDDao.deleteAll", param);
				} catch (SQLException e) {
					LOGGER.error("delete error.", e);
					throw new EngineException("delete error ,DELETE FROM {}", entry.getKey());
				}
			}
			StringBuilder datas = new StringBuilder(), fields = new StringBuilder();
			for (Map<String, Object> row : entry.getValue()) {
				fields.setLength(0);
				for (Object obj : row.keySet()) {
					fields.append(obj.toString()).append(",");
				}
				param.put("fields", fields.substring(0, fields.length() - 1));
				datas.setLength(0);
				for (Object obj : row.values()) {
					// 值以字面量拼入SQL，需转义单引号
					datas.append(obj == null ? "NULL" : "'" + obj.toString().replace("'", "''") + "'").append(',');
				}
				// Null becomes an unquoted NULL and anything else a quoted literal, so values 7
				// and null give "'7',NULL" once the trailing comma is cut.
				param.put("datas", datas.substring(0, datas.length() - 1));
				LOGGER.debug(param.toString());
				try {
					sqlMapClientTemplate.getSqlMapClient().insert("com.talvivex.solar2.engine.crud.CRUDDao.insert", param);
				} catch (SQLException e) {
					LOGGER.error("insertData error.", e);
					throw new EngineException("insertData error, INSERT INTO {}({}) VALUES({})", entry.getKey(), fields, datas);
				}
			}
		}
	}

	public void setSqlMapClient(SqlMapClient sqlMapClient) {
		this.sqlMapClientTemplate.setSqlMapClient(sqlMapClient);
	}

	private void check(CrudParam param) {
		if (param == null) {
			throw new EngineException("CRUD参数为null");
		}
	}

	@Override
	public void insertData(CrudParam param) {
		check(param);
		Map<String, Object> data = param.getData();
		if (data == null || data.size() == 0) {
			throw new EngineException("执行insertData方法没有发现数据");
		}

		StringBuilder sql = new StringBuilder();
		StringBuilder params = new StringBuilder();
		Set<String> keys = data.keySet();
		List<Object> po = new ArrayList<Object>();
		sql.append("INSERT INTO ").append(param.getTableName()).append(" (");
		// Columns, placeholders and values come from one pass over the keys, so they stay aligned:
		// data {A=1, B=2} for table T gives INSERT INTO T (A,B) VALUES (?,?) with values [1, 2].
		for (String key : keys) {
			sql.append(key).append(",");
			params.append("?,");
			po.add(data.get(key));
		}
		sql.deleteCharAt(sql.length() - 1).append(") VALUES (").append(params.deleteCharAt(params.length() - 1)).append(")");

		executeSql(sql.toString(), po, false);
	}

	@Override
	public void deleteData(CrudParam param) {
		check(param);
		List<Condition> where = param.getWhere();
		if (where == null || where.size() == 0) {
			throw new EngineException("删除没有条件，不进行该操作");
		}

		StringBuilder sql = new StringBuilder();
		List<Object> po = new ArrayList<Object>();

		sql.append("DELETE ").append(param.getTableName()).append(getWhere(where, po));

		executeSql(sql.toString(), po, false);
	}

	@Override
	public void updateData(CrudParam param) {
		check(param);
		Map<String, Object> data = param.getData();
		if (data == null || data.size() == 0) {
			throw new EngineException("执行updateData方法没有发现数据");
		}
		List<Condition> where = param.getWhere();
		if (where == null || where.size() == 0) {
			throw new EngineException("更新没有条件，不进行该操作");
		}

		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(param.getTableName()).append(" SET ");
		Set<String> dataKeys = data.keySet();
		List<Object> params = new ArrayList<Object>();
		for (String key : dataKeys) {
			sql.append(key).append(" = ?, ");
			params.add(data.get(key));
		}
		// Removes the final ", ": data {A=1} with condition ID=5 gives UPDATE T SET A = ? WHERE 1
		// = 1 AND ID = ? and values [1, 5], SET values first to match placeholder order.
		int len = sql.length();
		sql.delete(len - 2, len).append(getWhere(where, params));

		executeSql(sql.toString(), params, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> searchData(CrudParam param) {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		// The inner query numbers rows as ROW_ID under the chosen ordering and adds COUNTNUM, the
		// count of all filtered rows, computed before the outer paging filter, so each returned
		// row carries the full total. Only getWhere adds bind values.
		sql.append("SELECT * FROM (SELECT ROW_NUMBER() OVER(").append(getOrderBy(param.getOrders(), param.getWhere())).append(") AS ROW_ID, ")
				.append("COUNT(1) OVER() COUNTNUM, ").append(getSearchColumns(param.getColumns())).append("FROM ").append(param.getTableName())
				.append(" A ").append(getWhere(param.getWhere(), params)).append(") ");
		sql.append(getPagingWhere(param));
		return (List<Map<String, Object>>) executeSql(sql.toString(), params, true);
	}
	
	/**
	 * Quote placed around aliases when columns are given as a map.
	 */
	private String constChar = "\"";
	
	public void setConstChar(String constChar){
		this.constChar = constChar;
	}

	/**
	 * Pages are 1-based: startPage 3 with pageSize 20 keeps ROW_ID 41 to 60. Without paging, rows
	 * 1 to thresholdValue (5000 by default) are kept while the threshold is on; otherwise no
	 * filter is added.
	 */
	private String getPagingWhere(CrudParam params) {
		if (params.isPaging()) {
			StringBuilder buffer = new StringBuilder();
			int startPage = params.getStartPage();
			int pageSize = params.getPageSize();
			int start = (startPage - 1) * pageSize + 1;
			int end = startPage * pageSize;
			buffer.append("WHERE ").append("ROW_ID BETWEEN ").append(start).append(" AND ").append(end);
			return buffer.toString();
		} else {
			// 按阈值限制结果集
			if (hasThreshold) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("WHERE ").append("ROW_ID BETWEEN ").append(1).append(" AND ").append(thresholdValue);
				return buffer.toString();
			}
		}
		return "";
	}

	/**
	 * Explicit orders win, else the condition columns become the ordering; with neither the search
	 * throws. ["A", "B DESC"] gives " ORDER BY A ,B DESC " once the last comma is removed.
	 */
	private String getOrderBy(List<String> orders, List<Condition> conditions) {
		if (orders != null && orders.size() != 0) {
			StringBuilder buffer = new StringBuilder();
			buffer.append(" ORDER BY ");
			for (String order : orders) {
				buffer.append(order).append(" ,");
			}
			return buffer.deleteCharAt(buffer.length() - 1).toString();
		} else {
			if (conditions == null || conditions.size() == 0) {
				throw new EngineException("没有排序列，无法进行查找");
			}
			StringBuilder buffer = new StringBuilder();
			buffer.append(" ORDER BY ");
			for (Condition con : conditions) {
				buffer.append(con.getColumn()).append(" ,");
			}
			return buffer.deleteCharAt(buffer.length() - 1).toString();
		}
	}

	/**
	 * Adds one AND clause per condition, pushing its bind values onto params in the same order;
	 * the leading 1 = 1 lets every clause start with AND. Conditions whose data is null or renders
	 * as an empty string add nothing.
	 */
	private String getWhere(List<Condition> where, List<Object> params) {
		if (where == null || where.size() == 0) {
			return "";
		} else {
			StringBuilder buffer = new StringBuilder(" WHERE 1 = 1 ");
			for (Condition c : where) {
				Object o = c.getData();
				if (o != null && StringUtils.isEmpty(o.toString())) {
					continue;
				}
				// Fuzzy values are wrapped in % for LIKE; arrays and collections become OR groups,
				// e.g. NAME with ["a", "b"] gives AND (NAME LIKE ? OR NAME LIKE ? ) with %a% and
				// %b%, the final "OR " cut before closing.
				if (c.isFuzzy()) {
					if (o != null) {
						buffer.append("AND ");
						if (o.getClass().isArray()) {
							buffer.append("(");
							Object[] os = (Object[]) o;
							for (Object co : os) {
								buffer.append(c.getColumn()).append(" LIKE ? OR ");
								params.add("%" + co.toString() + "%");
							}
							int len = buffer.length();
							buffer.delete(len - 3, len).append(")");
						} else if (o instanceof Collection<?>) {
							buffer.append("(");
							Collection<?> cos = (Collection<?>) o;
							for (Object co : cos) {
								buffer.append(c.getColumn()).append(" LIKE ? OR ");
								params.add("%" + co.toString() + "%");
							}
							int len = buffer.length();
							buffer.delete(len - 3, len).append(")");
						} else {
							String so = o.toString();
							if (!StringUtils.isEmpty(so)) {
								buffer.append(c.getColumn()).append(" LIKE ? ");
								params.add("%" + so + "%");
							}
						}
					}
				} else {
					// Exact matches use IN for arrays and collections, e.g. ID with [1, 2] gives
					// AND ID IN (?,?), and = ? for a single value.
					if (o != null) {
						buffer.append("AND ").append(c.getColumn());
						if (o.getClass().isArray()) {
							buffer.append(" IN (");
							Object[] os = (Object[]) o;
							for (Object co : os) {
								buffer.append("?,");
								params.add(co);
							}
							buffer.deleteCharAt(buffer.length() - 1).append(")");
						} else if (o instanceof Collection<?>) {
							buffer.append(" IN (");
							Collection<?> cos = (Collection<?>) o;
							for (Object co : cos) {
								buffer.append("?,");
								params.add(co);
							}
							buffer.deleteCharAt(buffer.length() - 1).append(")");
						} else {
							String so = o.toString();
							if (!StringUtils.isEmpty(so)) {
								buffer.append(" = ? ");
								params.add(c.getData());
							}
						}
					}
				}
			}
			return buffer.toString();
		}
	}

	@SuppressWarnings("rawtypes")
	private String getSearchColumns(Object obj) {
		if (obj == null) {
			return "A.* ";
		}
		if (obj instanceof String) {
			return (String) obj + " ";
		} else if (obj instanceof String[]) {
			StringBuilder buffer = new StringBuilder();
			String[] cs = (String[]) obj;
			for (String c : cs) {
				buffer.append(c).append(" ,");
			}
			return buffer.deleteCharAt(buffer.length() - 1).toString();
		} else if (obj instanceof Collection) {
			Collection co = (Collection) obj;
			StringBuilder buffer = new StringBuilder();
			for (Object o : co) {
				buffer.append(o).append(" ,");
			}
			return buffer.deleteCharAt(buffer.length() - 1).toString();
		} else if (obj instanceof Map) {
			Map mo = (Map) obj;
			Set keys = mo.keySet();
			StringBuilder buffer = new StringBuilder();
			for (Object key : keys) {
				Object v = mo.get(key);
				buffer.append(key).append(" AS ").append(constChar).append(v).append(constChar).append(" ,");
			}
			return buffer.deleteCharAt(buffer.length() - 1).toString();
		} else {
			throw new EngineException("CRUD查找列参数不支持[{}]类型", obj.getClass().getName());
		}
	}

	@SuppressWarnings("deprecation")
	private Object executeSql(String sql, List<Object> params, boolean isSearch) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = params.size();
		boolean isTransaction = true;
		try {
			conn = sqlMapClientTemplate.getSqlMapClient().getCurrentConnection();
			if (conn == null) {
				conn = sqlMapClientTemplate.getDataSource().getConnection();
				isTransaction = false;
			}
			LOGGER.debug("CRUD执行的SQL[{}]", sql);
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < count; ++i) {
				ps.setObject(i + 1, params.get(i));
			}
			if (isSearch) {
				List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
				rs = ps.executeQuery();
				if (rs != null) {
					ResultSetMetaData md = rs.getMetaData();
					int size = md.getColumnCount();
					Map<String, Object> record;
					while (rs.next()) {
						record = new HashMap<String, Object>();
						for (int i = 1; i <= size; i++) {
							String key = md.getColumnLabel(i);
							record.put(key, rs.getObject(key));
						}
						result.add(record);
					}
				}
				return result;
			} else {
				return ps.executeUpdate();
			}
		} catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		} finally {
			// Close failures are only logged, so they cannot replace the result or the exception
			// already thrown.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.warn("关闭ResultSet时发生异常", e);
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					LOGGER.warn("关闭PreparedStatement时发生异常", e);
				}
			}
			if (!isTransaction && conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					LOGGER.warn("关闭Connection时发生异常", e);
				}
			}
		}
	}
}
