/*
 * Runs named iBATIS list statements and returns the rows with paging data in a Pagination. query
 * works out the database kind once, either from setDbType or from the SqlMapClient, and on Sybase
 * rejects string parameters that contain any configured fragment. It then turns page-number
 * parameters into row bounds and, in COUNT mode, runs a separate count statement. Finally it runs
 * the list statement, preferring a database-specific statement id. If a page beyond the end comes
 * back empty, the list statement is run again from the first row with the same window width.
 */
package com.talvivex.solar2.engine.query.impl;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.ibatis.SolarSqlMapClientImpl;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.query.Pagination;
import com.talvivex.solar2.engine.query.QueryEngine;
import com.talvivex.solar2.engine.query.QueryParam;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class QueryEngineImpl implements QueryEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryEngineImpl.class);

    /**
     * Holds the client given through setSqlMapClient, and query reads it on every call.
     */
    private SqlMapClientTemplate sqlMapClientTemplate = new SqlMapClientTemplate();

    /**
     * When null, statements run under their plain id; otherwise queryId + '_' + dbType is tried
     * first. It is filled in lazily by the first query when the client is a SolarSqlMapClientImpl.
     */
    private String dbType;

    enum DBType {
        ORA, DB2, MYSQL, SYBASE
    }

    /**
     * The column read from the first row in ROWNUMBER mode to get the total row count.
     */
    private String countName = "COUNTNUM";

    /**
     * When the caller does not control paging, this is put into the parameters as "countLimit",
     * and in COUNT mode it caps the reported total.
     */
    protected int countLimit = 5000;

    /**
     * Pipe-separated fragments, each searched for as a substring of lowercased string parameters;
     * for example the value "a or b" matches " or ".
     */
    private String injectSQL = "'| or | and | union |;|--";

    private String sqls[] = injectSQL.split("\\|");

    /**
     * Splits again so that sqls always matches the new pattern string.
     */
    public void setInjectSQL(String sql) {
        this.injectSQL = sql;
        this.sqls = injectSQL.split("\\|");
    }

    @Override
    public Pagination<Map<String, String>> query(String queryId, QueryParam params) {
        return query(queryId, params, Type.ROWNUMBER);
    }

    @Override
    public Pagination<Map<String, String>> query(String queryId, QueryParam params, Type type) {
        Pagination<Map<String, String>> page = new Pagination<Map<String, String>>();
        SqlMapClient sqlMapClient = sqlMapClientTemplate.getSqlMapClient();
        // Detection runs only while dbType is unset, so a value from setDbType or from an earlier
        // call is kept.
        if (this.dbType == null) {
            if (sqlMapClient instanceof SolarSqlMapClientImpl) {
                SolarSqlMapClientImpl client = (SolarSqlMapClientImpl) sqlMapClient;
                this.dbType = client.getDbType();
            }
        }
        if ("SYBASE".equals(this.dbType)) {
            //检查sql语句注入问题
            checkParam(params);
        }
        // Must run before the count and list statements, because it sets the start and limit they
        // read.
        resetParam(params);
        if (!params.isPageCtrl()) {
            params.put("countLimit", countLimit);
        }

        // The count runs first because it may reset start, limit and pageCtrl before the list
        // statement.
        if (type.equals(Type.COUNT)) {
            setResultCount(page, queryId, params);
        }
        List<Map<String, String>> l = null;
        boolean flag = false;
        // First row position: MySQL offsets start at 0, while other databases use 1-based row
        // numbers, which matches the decrement in resetParam.
        int first = "MYSQL".equals(this.dbType) ? 0 : 1;
        do {
            flag = false;
            try {

                if (this.dbType == null || "ORA".equals(this.dbType)) {
                    l = sqlMapClient.queryForList(queryId, params);
                } else {
                    try {
                        // On SqlMapException the plain statement id is used instead.
                        l = sqlMapClient.queryForList(queryId + '_' + this.dbType, params);
                    } catch (SqlMapException e) {
                        l = sqlMapClient.queryForList(queryId, params);
                    }
                }
            } catch (SQLException e) {
                LOGGER.error("query execute {} error!", queryId, e);
                throw new EngineException("query execute {} error!", queryId);
            }
            // An empty page that does not start at the first row is run again from the start with
            // the same width. For example, start 21 and limit 30 give size 9, so the retry uses
            // start 1 and limit 10. Because start then equals first, a second empty result ends
            // the loop.
            if (l.size() == 0 && params.getStart() != first) {
                int size = params.getLimit() - params.getStart();
                params.setStart(first);
                params.setLimit(size + 1);
                flag = true;
            } else {
                // The total comes from countName in the first row; with no rows the total is left
                // unset.
                if (type.equals(Type.ROWNUMBER)) {
                    if (l.size() > 0) {
                        Object o = l.get(0).get(countName);
                        if (o == null) {
                            LOGGER.error("ROW_NUMBER type, COUNTNUM: {} not exist!", countName);
                            throw new EngineException("ROW_NUMBER type, COUNTNUM: {} not exist!", countName);
                        }
                        page.setTotal(Integer.parseInt(o.toString()));
                    }
                }
            }
        } while (flag);
        // Reports the start actually used, which reflects any retry.
        page.setStart(params.getStart());
        page.setDatals(l);
        return page;
    }

    /**
     * Runs queryId + "Count", expecting an Integer. If that count is above countLimit and the
     * caller did not control paging, paging is forced to the first countLimit rows. For example, a
     * count of 12000 with a limit of 5000 gives start 0, limit 5000 and total 5000.
     */
    private void setResultCount(Pagination<Map<String, String>> page, String queryId, QueryParam params) {
        try {
            Integer o = (Integer) sqlMapClientTemplate.getSqlMapClient().queryForObject(queryId + "Count", params);
            if (o.intValue() > countLimit && !params.isPageCtrl()) {
                params.setStart(0);
                params.setPageCtrl(true);
                params.setLimit(countLimit);
                page.setTotal(countLimit);
            } else {
                page.setTotal(o);
            }
        } catch (SQLException e) {
            LOGGER.error("query execute {}Count error!", queryId, e);
            throw new EngineException("query execute {}Count error!", queryId);
        }
    }

    /**
     * Converts pageStart, a 1-based page number, and pageLimit, a page size, into inclusive row
     * bounds. For example, page 3 with size 10 gives start 21 and limit 30. On MySQL, start is
     * then lowered by one to 20, and pageLimit is stored, defaulting to QueryParam.PAGESIZE.
     */
    private void resetParam(QueryParam params) {
        if (params.get("pageStart") != null && params.get("pageLimit") != null) {
            params.setStart((Integer.parseInt(String.valueOf(params.get("pageStart"))) - 1)
                    * Integer.parseInt(String.valueOf(params.get("pageLimit"))) + 1);
            params.setLimit(Integer.parseInt(String.valueOf(params.get("pageStart")))
                    * Integer.parseInt(String.valueOf(params.get("pageLimit"))));
        }
        // The MySQL shift runs even when no page parameters were given, so it lowers whatever
        // start the caller set.
        if ("MYSQL".equals(this.dbType)) {
            params.setStart(params.getStart() - 1);
            int pageLimit = params.get("pageLimit") == null ? QueryParam.PAGESIZE : Integer.parseInt(String.valueOf(params.get("pageLimit")));
            params.setPageLimit(pageLimit);
        }
    }

    /**
     * Checks every String value against every fragment and throws
     * BasicException("error.sql.param") on the first match; values that are not strings are
     * skipped.
     */
    private void checkParam(QueryParam params) {
        Collection<Object> objects = params.values();
        for (Object obj : objects) {
            if (obj != null && obj instanceof String) {
                String s = obj.toString().toLowerCase();
                for (int i = 0; i < sqls.length; i++) {
                    if (s.indexOf(sqls[i]) >= 0) {//存在sql注入的情况
                        throw new BasicException("error.sql.param");
                    }
                }
            }
        }
    }

    public String getCountName() {
        return countName;
    }

    public void setCountName(String countName) {
        this.countName = countName;
    }

    public void setSqlMapClient(SqlMapClient sqlMapClient) {
        this.sqlMapClientTemplate.setSqlMapClient(sqlMapClient);
    }

    public void setCountLimit(int countLimit) {
        this.countLimit = countLimit;
    }

    /**
     * Setting this skips detection from the client and chooses which statement-id suffix is tried.
     */
    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

}
