package com.talvivex.solar2.engine.spring;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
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
		Set<Entry<Object, Object>> entries = new LinkedHashSet<Entry<Object, Object>>();
		for (String name : applicationContext.getBeanDefinitionNames()) {
			entries.add(new SimpleImmutableEntry<Object, Object>(name, applicationContext.getBean(name)));
		}
		return entries;
	}

}
//end
