/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.utils.el;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/** The variables of an expression: params first, then beans; what an expression writes goes to params. */
public class ELContext extends AbstractMap<String, Object> {

	private final Map<Object, Object> beans;

	private final Map<String, Object> params;

	public ELContext(Map<Object, Object> beans, Map<String, Object> params) {
		this.beans = beans;
		this.params = params;
	}

	@Override
	public Object get(Object key) {
		if (params.containsKey(key)) {
			return params.get(key);
		}
		return beans == null ? null : beans.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return params.containsKey(key) || (beans != null && beans.containsKey(key));
	}

	@Override
	public Object put(String key, Object value) {
		return params.put(key, value);
	}

	@Override
	public Set<Entry<String, Object>> entrySet() {
		return params.entrySet();
	}

	public Map<Object, Object> getBeans() {
		return beans;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
