/*
 * Runs named queries with paging parameters, returning pages of string-valued rows.
 */
package com.talvivex.solar2.engine.query;

import java.util.Map;

public interface QueryEngine {

    Pagination<Map<String, String>> query(String id, QueryParam qp);

    Pagination<Map<String, String>> query(String id, QueryParam qp, Type type);
    
    public enum Type {
        COUNT, ROWNUMBER,
    }
}
