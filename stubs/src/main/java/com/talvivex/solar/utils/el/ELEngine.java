/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.utils.el;

import org.mvel2.MVEL;

/** Expressions in MVEL over an ELContext: i=0, i<5, i++, orderService.check(order). */
public class ELEngine {

	public static Object eval(String expression, ELContext context) {
		return MVEL.eval(expression, context);
	}

	public static boolean is(String expression, ELContext context) {
		return Boolean.TRUE.equals(MVEL.eval(expression, context, Boolean.class));
	}
}
