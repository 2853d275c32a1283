/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.util;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.talvivex.solar.api.SolarMessage;

public class SolarEventUtils {

	/** "@key": the message's entry under key, converted to type. */
	public static <T> T getValue(SolarMessage message, String key, Class<T> type) {
		Object value = message.get(key.startsWith("@") ? key.substring(1) : key);
		return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
	}
}
