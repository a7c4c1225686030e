/*
 * Tests the time wheels directly. WheelMain fills the wheels of a TimePickerView and reads them
 * back as text through getTime. Its second constructor argument picks the form: 2 gives a date and
 * 3 gives a time. The tests check that the day wheel follows the month length, that touch drags
 * step whole items and wrap, and that JudgeDate needs the whole text to match.
 */
package com.calranex.cordova.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.calranex.cordova.input.widget.time.JudgeDate;
import com.calranex.cordova.input.widget.time.OnWheelScrollListener;
import com.calranex.cordova.input.widget.time.TimePickerView;
import com.calranex.cordova.input.widget.time.WheelMain;
import com.calranex.cordova.input.widget.time.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    @Test
    public void dayWheelFollowsTheLengthOfTheMonth() {
        TimePickerView view = new TimePickerView(RuntimeEnvironment.getApplication());
        WheelMain wheels = new WheelMain(view, 2);
        // Months are 0-based and days 1-based, so (2024, 0, 31) is 31 January; the last two
        // arguments are hour and minute.
        wheels.initDateTimePicker(2024, 0, 31, 0, 0);
        assertEquals("2024-01-31", wheels.getTime());

        // February limits day 31 to 29 in leap year 2024, and the next step limits it to 28 in
        // 2023.
        view.wv_month.setCurrentItem(1);
        assertEquals("2024-02-29", wheels.getTime());
        view.wv_year.setCurrentItem(2023 - 1900);
        assertEquals("2023-02-28", wheels.getTime());
        view.wv_month.setCurrentItem(0);
        // Day item 30 is day 31, and April then limits it to 30.
        view.wv_day.setCurrentItem(30);
        assertEquals("2023-01-31", wheels.getTime());
        view.wv_month.setCurrentItem(3);
        assertEquals("2023-04-30", wheels.getTime());
        // 2000 is divisible by 400, so it is a leap year and February again has 29 days.
        view.wv_year.setCurrentItem(2000 - 1900);
        view.wv_month.setCurrentItem(1);
        assertEquals("2000-02-29", wheels.getTime());
    }

    @Test
    public void dragMovesOneItemPerItemHeightAndSettles() {
        TimePickerView view = new TimePickerView(RuntimeEnvironment.getApplication());
        WheelMain wheels = new WheelMain(view, 3);
        // screenheight is set before initDateTimePicker so the wheels are built with it.
        wheels.screenheight = 1000;
        // 23:58 puts the minutes wheel at 58, two steps from the wrap.
        wheels.initDateTimePicker(2024, 0, 1, 23, 58);
        WheelView minutes = view.wv_mins;
        List<String> events = new ArrayList<>();
        minutes.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                events.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                events.add("finished " + wheel.getCurrentItem());
            }
        });

        // Text 30 px makes items 60 px high: up 130 px is two items and a bit, and the minutes wrap.
        long now = SystemClock.uptimeMillis();
        // The touch goes from 200 to 70, up 130 px: 130 / 60 is 2 items with 10 px over, and 58 +
        // 2 wraps to 0.
        minutes.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        minutes.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 70, 0));
        // The current item has already changed during the move, before the finger lifts.
        assertEquals(0, minutes.getCurrentItem());
        minutes.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 70, 0));
        // Release drops the 10 px remainder, and the listener sees started, then finished at item
        // 0.
        assertEquals(List.of("started", "finished 0"), events);
        assertEquals("23:00:00", wheels.getTime());

        // Down 40 px is more than half an item: it settles one item back.
        minutes.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // The touch goes from 100 to 140, down 40 px, more than half of 60, so it settles one item
        // back from 0 and wraps to 59.
        minutes.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 140, 0));
        minutes.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 140, 0));
        assertEquals("23:59:00", wheels.getTime());
    }

    @Test
    public void judgeDateWantsTheWholeTextToParse() {
        // The text must match the whole pattern: missing seconds, trailing text, another field
        // order, empty text and null all give false.
        assertTrue(JudgeDate.isDate("2024-02-29 09:30:00", "yyyy-MM-dd hh:mm:ss"));
        assertTrue(JudgeDate.isDate("2024-02-29", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("2024-02-29 09:30", "yyyy-MM-dd hh:mm:ss"));
        assertFalse(JudgeDate.isDate("2024-02-29junk", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("29/02/2024", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate(null, "yyyy-MM-dd"));
    }
}
