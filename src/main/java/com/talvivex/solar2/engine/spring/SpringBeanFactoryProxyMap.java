/*
 * Presents the beans of a Spring ApplicationContext as a Map keyed by bean name. get goes through
 * containsKey, so a non-String key or an unknown name yields null rather than an exception from
 * the context. entrySet copies every bean of type Object into a new HashMap on each call, so
 * iterating sees a snapshot and changes to it never reach the context.
 */
package com.talvivex.solar2.engine.spring;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Set;

import org.springframework.context.ApplicationContext;

/**
 * 以bean名称读取Spring容器中的bean
 */
public class SpringBeanFactoryProxyMap extends AbstractMap<Object, Object> {

	protected ApplicationContext applicationContext;

	public SpringBeanFactoryProxyMap(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	@Override
	public Object get(Object key) {
		return containsKey(key) ? applicationContext.getBean((String) key) : null;
	}

	@Override
	public boolean containsKey(Object key) {
		return key instanceof String && applicationContext.containsBean((String) key);
	}

	@Override
	public Set<Entry<Object, Object>> entrySet() {
		return new HashMap<Object, Object>(applicationContext.getBeansOfType(Object.class)).entrySet();
	}

}
