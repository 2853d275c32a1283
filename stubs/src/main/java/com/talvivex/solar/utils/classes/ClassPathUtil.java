/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.utils.classes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.util.ClassUtils;

public class ClassPathUtil {

	public static Properties readProperties(String path) throws IOException {
		InputStream in = ClassUtils.getDefaultClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException("class path resource [" + path + "] not found");
		}
		try {
			Properties properties = new Properties();
			properties.load(in);
			return properties;
		} finally {
			in.close();
		}
	}
}
