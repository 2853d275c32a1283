/*
 * One page of query results: datals holds the rows, start a position, and total the count the
 * example reads as pending events. Serializing it succeeds only if the list and its elements are
 * serializable.
 */
package com.talvivex.solar2.engine.query;

import java.io.Serializable;
import java.util.List;

public class Pagination<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int total;

    private int start;

    private List<T> datals;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public List<T> getDatals() {
        return datals;
    }

    public void setDatals(List<T> datals) {
        this.datals = datals;
    }
}
