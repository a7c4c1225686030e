/*
 * Sets up the year, month, day, hour and minute wheels of a TimePickerView from a starting date
 * and reads them back as text. Each wheel holds a zero-based index that is offset back to a value:
 * year index plus 1900, month and day index plus one, and hour and minute as they are. Year and
 * month changes rebuild the day wheel so its length fits the chosen month. screenheight should be
 * set before initDateTimePicker, which reads it for the text size.
 */
package com.calranex.cordova.input.widget.time;

import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Sets up the five wheels of a TimePickerView. Type 1 picks date and time, 2 the date only and 3
 * the time only; getTime answers in the matching shape.
 */
public class WheelMain {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/** The screen's height in pixels, which sizes the wheels' text. */
	public int screenheight;

	private final TimePickerView view;
	private final int type;

	public WheelMain(TimePickerView view, int type) {
		this.view = view;
		this.type = type;
	}

	/**
	 * @param month zero-based, as Calendar gives it
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int min) {
		// The division comes first: a height of 1920 gives 19 * 3 = 57. Below 100 px the result is
		// 0, which WheelView.setTextSize ignores.
		int textSize = screenheight / 100 * 3;

		// The index is the year minus 1900, so 2024 is index 124; this wheel does not wrap.
		setUp(view.wv_year, new NumericWheelAdapter(START_YEAR, END_YEAR, null), year - START_YEAR, false, textSize);
		setUp(view.wv_month, new NumericWheelAdapter(1, 12, "%02d"), month, true, textSize);
		// Because month is zero-based, month + 1 is used for the day count, and day - 1 turns the
		// day into an index.
		setUp(view.wv_day, new NumericWheelAdapter(1, daysOfMonth(year, month + 1), "%02d"), day - 1, true, textSize);
		setUp(view.wv_hours, new NumericWheelAdapter(0, 23, "%02d"), hour, true, textSize);
		setUp(view.wv_mins, new NumericWheelAdapter(0, 59, "%02d"), min, true, textSize);

		OnWheelChangedListener dayRange = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int days = daysOfMonth(START_YEAR + view.wv_year.getCurrentItem(), view.wv_month.getCurrentItem() + 1);
				// Keeps the chosen day when it still exists and otherwise clamps to the month's
				// last day. For example, the 31st moving to February 2023 gives min(30, 27) = 27,
				// the 28th.
				int current = Math.min(view.wv_day.getCurrentItem(), days - 1);
				view.wv_day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
				view.wv_day.setCurrentItem(current);
			}
		};
		view.wv_year.addChangingListener(dayRange);
		view.wv_month.addChangingListener(dayRange);

		if (type == 2) {
			view.wv_hours.setVisibility(View.GONE);
			view.wv_mins.setVisibility(View.GONE);
		} else if (type == 3) {
			view.wv_year.setVisibility(View.GONE);
			view.wv_month.setVisibility(View.GONE);
			view.wv_day.setVisibility(View.GONE);
		}
	}

	private static void setUp(WheelView wheel, WheelAdapter adapter, int current, boolean cyclic, int textSize) {
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setTextSize(textSize);
		wheel.setCurrentItem(current);
	}

	/** The number of days of the month, 1 to 12, of that year. */
	static int daysOfMonth(int year, int month) {
		// Calendar months are zero-based, hence month - 1; February 2024 gives 29.
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		int year = START_YEAR + view.wv_year.getCurrentItem();
		int month = view.wv_month.getCurrentItem() + 1;
		int day = view.wv_day.getCurrentItem() + 1;
		int hour = view.wv_hours.getCurrentItem();
		int min = view.wv_mins.getCurrentItem();
		if (type == 2) {
			return String.format("%04d-%02d-%02d", year, month, day);
		} else if (type == 3) {
			return String.format("%02d:%02d:00", hour, min);
		}
		// Type 1, and any other value, takes this full form; the seconds are always 00.
		return String.format("%04d-%02d-%02d %02d:%02d:00", year, month, day, hour, min);
	}
}
