package com.calranex.cordova.input.widget.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {
	/**
	 * True only when the whole of t parses with the pattern, as SimpleDateFormat reads it.
	 */
	public static boolean isDate(String t, String pattern) {
		if (t == null || t.length() == 0) {
			return false;
		}
		ParsePosition position = new ParsePosition(0);
		return new SimpleDateFormat(pattern).parse(t, position) != null && position.getIndex() == t.length();
	}
}
