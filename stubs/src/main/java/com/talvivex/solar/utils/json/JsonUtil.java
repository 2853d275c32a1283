/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import java.util.List;

/** JSON by fastjson, keeping only the allowed names or dropping the ignored ones; writeClassName writes @type. */
public class JsonUtil {

	public static String toJsonStringWithAllow(Object object, List<String> allow, boolean writeClassName) {
		SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
		filter.getIncludes().addAll(allow);
		return toJsonString(object, filter, writeClassName);
	}

	public static String toJsonStringWithIngnore(Object object, List<String> ignore, boolean writeClassName) {
		SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
		filter.getExcludes().addAll(ignore);
		return toJsonString(object, filter, writeClassName);
	}

	private static String toJsonString(Object object, SimplePropertyPreFilter filter, boolean writeClassName) {
		return writeClassName ? JSON.toJSONString(object, filter, SerializerFeature.WriteClassName)
				: JSON.toJSONString(object, filter);
	}
}
