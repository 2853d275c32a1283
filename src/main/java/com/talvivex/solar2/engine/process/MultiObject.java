/*
 * A String-keyed HashMap of Objects that adds no behaviour of its own.
 */
package com.talvivex.solar2.engine.process;

import java.util.HashMap;

/**
 * 多表数据处理
 *
 */
public class MultiObject extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

}
