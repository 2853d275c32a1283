/*
 * Extends ExpressionManager by keeping a Spring application context and a bean map given at
 * construction in protected fields; it adds no behaviour of its own.
 */
package com.talvivex.solar2.engine.spring;

import com.talvivex.solar2.engine.process.impl.ExpressionManager;

import java.util.Map;

import org.springframework.context.ApplicationContext;

public class SpringExpressionManager extends ExpressionManager {

	protected ApplicationContext applicationContext;

	protected Map<Object, Object> beans;

	public SpringExpressionManager(ApplicationContext applicationContext, Map<Object, Object> beans) {
		this.applicationContext = applicationContext;
		this.beans = beans;
	}

}
