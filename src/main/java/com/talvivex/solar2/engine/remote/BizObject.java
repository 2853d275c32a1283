/*
 * Serializable wrapper around one business map; serializing it needs the map and every value in it
 * to be serializable too.
 */
package com.talvivex.solar2.engine.remote;

import java.io.Serializable;
import java.util.Map;

/**
 * 事件的业务对象
 */
public class BizObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> entry;

    public Map<String, Object> getEntry() {
        return entry;
    }

    public void setEntry(Map<String, Object> entry) {
        this.entry = entry;
    }
}
