/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.utils.el;

import java.lang.reflect.InvocationTargetException;

import org.mvel2.MVEL;

/** Expressions in MVEL over an ELContext: i=0, i<5, i++, orderService.check(order). */
public class ELEngine {

	public static Object eval(String expression, ELContext context) {
		return eval(expression, context, Object.class);
	}

	public static boolean is(String expression, ELContext context) {
		return Boolean.TRUE.equals(eval(expression, context, Boolean.class));
	}

	/** MVEL wraps what a called method throws in its own exception: the method's exception is the one that leaves. */
	private static <T> T eval(String expression, ELContext context, Class<T> type) {
		try {
			return MVEL.eval(expression, context, type);
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof InvocationTargetException && t.getCause() instanceof RuntimeException) {
					throw (RuntimeException) t.getCause();
				}
			}
			throw e;
		}
	}
}
