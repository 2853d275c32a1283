/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.utils.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Objects to bytes and back, by Java serialization. */
public class ObjectUtils {

	public static byte[] toByteArray(Object object) {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("not serializable: " + object.getClass().getName(), e);
		}
		return bytes.toByteArray();
	}

	public static Object parseObject(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("not a serialized object", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("class of a serialized object not found", e);
		}
	}
}
