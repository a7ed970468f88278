package de.hr.appcommonslibrary.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

/**
 * Whether the date lies on the current day of the device's time zone; null is never today.
 */
public static boolean isToday (Date date) {
	if (date == null) {
		return false;
	}
	Calendar today = Calendar.getInstance();
	Calendar day = Calendar.getInstance();
	day.setTime(date);
	return today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
}

}
