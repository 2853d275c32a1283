/*
 * Query parameters kept as a map, with typed accessors for the paging entries.
 */
package com.talvivex.solar2.engine.query;

import java.util.HashMap;

public class QueryParam extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public QueryParam() {
        // Defaults: start 1, PAGESIZE as limit, total 0, paging on; the getters rely on these keys
        // being present.
        setStart(1);
        setLimit(PAGESIZE);
        setTotal(0);
        setPageCtrl(true);
    }

    public boolean isPageCtrl() {
        // Parsing through toString also accepts values stored as strings, e.g. a "20" put directly
        // into the map reads back as 20.
        return Boolean.parseBoolean(super.get("pageCtrl").toString());
    }

    public void setPageCtrl(boolean pageCtrl) {
        super.put("pageCtrl", pageCtrl);
    }

    public int getStart() {
        return Integer.parseInt(super.get("start").toString());
    }

    public void setStart(int start) {
        super.put("start", start);
    }

    public int getLimit() {
        return Integer.parseInt(super.get("limit").toString());
    }

    public void setLimit(int limit) {
        super.put("limit", limit);
    }

    public int getTotal() {
        return Integer.parseInt(super.get("total").toString());
    }

    public void setTotal(int total) {
        super.put("total", total);
    }

    /**
     * pageStart and pageLimit have setters only and no default.
     */
    public void setPageStart(int pageStart) {
        super.put("pageStart", pageStart);
    }

    public void setPageLimit(int pageLimit) {
        super.put("pageLimit", pageLimit);
    }

    public static final int PAGESIZE = 10;
}
