/*
 * Shows five wheel pickers side by side in one horizontal row, labelled by field as year, month,
 * day, hours and minutes. The wheels are public fields, so callers fill and read them directly.
 */
package com.calranex.cordova.input.widget.time;

import android.content.Context;
import android.widget.LinearLayout;

public class TimePickerView extends LinearLayout {
	public WheelView wv_year;
	public WheelView wv_month;
	public WheelView wv_day;
	public WheelView wv_hours;
	public WheelView wv_mins;
	public TimePickerView(Context context) {
		super(context);
		// One LayoutParams object is shared by all five wheels: zero width with weight 1 gives
		// each wheel an equal share of the row.
		LayoutParams params = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
		params.weight=1;
		wv_year = new WheelView(context);
		wv_year.setLayoutParams(params);
		addView(wv_year);
		wv_month = new WheelView(context);
		wv_month.setLayoutParams(params);
		addView(wv_month);
		wv_day = new WheelView(context);
		wv_day.setLayoutParams(params);
		addView(wv_day);
		
		wv_hours = new WheelView(context);
		wv_hours.setLayoutParams(params);
		addView(wv_hours);
		
		wv_mins = new WheelView(context);
		wv_mins.setLayoutParams(params);
		addView(wv_mins);
	}

}
