/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.utils.calendar;

import java.util.Date;

public class CalendarUtils {

	public static Date getDateTime() {
		return new Date();
	}
}
