/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.utils.string;

import com.talvivex.solar.utils.bean.PropertyUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static String[] split(String s, char separator) {
		return org.apache.commons.lang.StringUtils.split(s, separator);
	}

	/** Each ${name} of the template replaced by the value of name on the object, a map or a bean. */
	public static String parse(String template, Object object) {
		if (template == null) {
			return null;
		}
		Matcher m = VARIABLE.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = null;
			try {
				value = object == null ? null : PropertyUtils.getProperty(object, m.group(1).trim());
			} catch (Exception e) {
				// a name the object does not have gives an empty value
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
