/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.utils.bean;

public class PropertyUtils {

	/** A map's entry under name, or a bean's property (nested with '.'). */
	public static Object getProperty(Object bean, String name) throws Exception {
		return org.apache.commons.beanutils.PropertyUtils.getProperty(bean, name);
	}
}
