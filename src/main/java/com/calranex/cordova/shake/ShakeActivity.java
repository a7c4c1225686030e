/*
 * Shows a full-screen shake page built in code and waits for one accelerometer shake to close it.
 * onCreate builds the views and gets the sensor manager, and onResume and onPause attach and
 * detach the accelerometer listener. onSensorChanged compares each X reading with the previous
 * one. A big enough jump vibrates the phone, stops listening and runs startAnim, whose rotation
 * end sets RESULT_OK and finishes the activity. The count passed in extra "i" only feeds the
 * number label.
 */
package com.calranex.cordova.shake;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShakeActivity extends Activity implements SensorEventListener {
	/**
	 * Read from extra "i", defaulting to 0, and shown as text in the number label.
	 */
	private int count;
	/**
	 * handleView and giftView are built in onCreate and animated together by startAnim, so
	 * startAnim relies on onCreate having run.
	 */
	private ImageView handleView;
	private View giftView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		count = getIntent().getIntExtra("i", 0);

		// >>>>>>>>>>加速度感应器设置<<<<<<<<<<
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// >>>>>>>>>>页面UI初始化<<<<<<<<<<
		DisplayMetrics m = getResources().getDisplayMetrics();
		// Converted from dip to pixels with the screen density; for example, 49 dip at density 2.0
		// becomes 98 px.
		int titleBarHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 49, m);

		LayoutParams layoutParams;
		
		// >>>>>>>>>>页面内容<<<<<<<<<<
		LinearLayout view = new LinearLayout(this);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		view.setOrientation(LinearLayout.VERTICAL);

		// >>>>>>>>>>标题栏<<<<<<<<<<
		RelativeLayout nav = new RelativeLayout(this);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		nav.setLayoutParams(layoutParams);
		nav.setBackgroundColor(Color.parseColor("#25BBB9"));
		TextView title = new TextView(this);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		title.setLayoutParams(layoutParams);
		title.setGravity(Gravity.CENTER);
		title.setText("摇一摇");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTextColor(Color.WHITE);
		nav.addView(title);
		view.addView(nav);

		// >>>>>>>>>>内容区<<<<<<<<<<
		RelativeLayout content = new RelativeLayout(this);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		content.setLayoutParams(layoutParams);
		view.addView(content);
		
		// 背景
		RelativeLayout contentView = new RelativeLayout(this);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);  
		
		// Drawables are looked up by name in the app package at runtime; getIdentifier returns 0
		// when the name is missing.
		int imgId = getResources().getIdentifier("shake_bg", "drawable", getPackageName());
		
		contentView.setBackgroundResource(imgId);
		content.addView(contentView);

		// 摇手
		handleView = new ImageView(this);
		RelativeLayout.LayoutParams shakeViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, m);
		int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, m);
		// A top margin of 160 dip pushes the handle down inside the content area; the side margins
		// are 0.
		shakeViewParams.setMargins(x, y, x, 0);
		shakeViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		handleView.setLayoutParams(shakeViewParams);
		
		imgId = getResources().getIdentifier("shake_handle", "drawable", getPackageName());		
		handleView.setImageResource(imgId);
		content.addView(handleView);

		// 礼物
		giftView = new View(this);
		RelativeLayout.LayoutParams giftViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, m);
		y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, m);
		int y2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, m);
		// The gift fills the content area minus 70 dip at the top and 120 dip at the bottom.
		giftViewParams.setMargins(x, y, x, y2);
		giftViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		giftView.setLayoutParams(giftViewParams);
		
		imgId = getResources().getIdentifier("shake_gift", "drawable", getPackageName());
				
		giftView.setBackgroundResource(imgId);
		content.addView(giftView);

		TextView numView = new TextView(this);
		RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		numParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 209, m);
		y2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, m);
		// Anchored to the bottom of the background layer, 209 dip from its left edge and 39 dip
		// above its bottom edge.
		numParams.setMargins(x, 0, 0, y2);
		numView.setLayoutParams(numParams);
		numView.setText(count + "");
		numView.setTextColor(Color.RED);
		numView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		// Added to the background layer contentView rather than to content, so its position is
		// measured against that layer.
		contentView.addView(numView);

		setContentView(view);
	}

	/**
	 * Threshold, in the accelerometer's m/s², for the rise in |X| between two readings.
	 */
	private static final int SENSOR_VALUE = 7;

	private SensorManager mSensorManager = null;
	/**
	 * Previous X reading; -100 marks that none has arrived yet, so the first event never counts as
	 * a shake. The int x locals in onCreate hide this field.
	 */
	float x = -100;

	/**
	 * Both animations use 500 ms with repeatCount 2 in REVERSE mode, so each plays three passes
	 * (out, back, out) for about 1.5 s; only the rotation's end closes the screen.
	 */
	private void startAnim() {
		// Swings the handle from 0 to 30 degrees about its own center.
		RotateAnimation animation = new RotateAnimation(0, 30,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setRepeatCount(2);
		animation.setRepeatMode(RotateAnimation.REVERSE);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// RESULT_OK is what SdShake.onActivityResult turns into a success callback.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		handleView.startAnimation(animation);

		// Grows the gift to 110% width and 120% height around its center, in step with the
		// rotation.
		ScaleAnimation sa = new ScaleAnimation(1f, 1.1f, 1f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(500);
		sa.setRepeatCount(2);
		sa.setRepeatMode(RotateAnimation.REVERSE);
		giftView.startAnimation(sa);
	}

	@Override
	protected void onResume() {
		// Listens only while resumed; onPause unregisters, so the sensor stops while the screen is
		// hidden.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	};

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		float[] values = event.values;
		if (type == Sensor.TYPE_ACCELEROMETER) {
			System.out.println("sensor value ==  " + values[0] + " "
					+ values[1] + " " + values[2]);
		}

		if (type == Sensor.TYPE_ACCELEROMETER) {
			/*
			 * X轴加速度的绝对值比上一次增大超过 SENSOR_VALUE 时视为摇动。
			 */
			if (x != -100 && (Math.abs(values[0]) - Math.abs(x)) > SENSOR_VALUE) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				// One shake is enough: later readings would restart the vibration and animation.
				mSensorManager.unregisterListener(this);
				startAnim();
			}
			// Updated on every accelerometer event, so each comparison is against the immediately
			// preceding reading rather than a fixed baseline.
			x = values[0];
		}
	}

	@Override
	public void onAccuracyChanged(Sensor s, int i) {
	}
}
