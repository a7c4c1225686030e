/*
 * Runs a six-dice shaking game screen and returns the number of rounds played and the points
 * gained to the calling activity. onCreate builds the whole view tree in code: a nav bar, a shop
 * banner, a bowl image, a full-screen DiceSurface for the animation and a hidden result overlay. A
 * shake of the accelerometer or the "参与摇奖" button calls again(), which lays out six fresh
 * non-overlapping dice inside Range and starts the animation. When the surface's Handler receives
 * a message, calcResult scores the dice, adds the result to score and shows the overlay. The
 * animIng flag is shared by these paths, so a new round cannot start until the previous one has
 * been scored.
 */
package com.calranex.cordova.shake.nhj;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShakeNianHuoJieActivity extends Activity implements SensorEventListener {

	/**
	 * Six dice for the current round; init() replaces the whole array every round, and the Handler
	 * scores whatever array is current.
	 */
	private Dice dices[];
	
	private DiceSurface diceSurface;
	
	private RelativeLayout resultView;
	
	private LinearLayout rImgLayout;
	
	private TextView rNameView;
	
	/**
	 * Shared placement area obtained from Range.getMe(); onCreate must call range.init before
	 * init() places any dice.
	 */
	private Range range;
	
	private SensorManager mSensorManager = null;
	
	/**
	 * Placeholder pixel bounds; onCreate overwrites all four from the screen size before they are
	 * used.
	 */
	private int xMin = 100;  
    private int xMax = 700; 
    private int yMin = 100;  
    private int yMax = 400;
	
	/**
	 * Minimum rise in the absolute x acceleration between two readings (in m/s²) that counts as a
	 * shake.
	 */
	private static final int SENSOR_VALUE = 7;
	
	private int initialRound;
	
	/**
	 * Rounds started on this screen; again() increments it, and it is returned as the "i" extra.
	 */
	private int round;
	
	/**
	 * Running total that starts at score0, so score - score0 is the points gained on this screen
	 * alone.
	 */
	private int score;
	
	private int score0;
	
	/**
	 * Die edge length in pixels (30dp); used to size each Dice and to inset the placement range.
	 */
	int touZiSize = 0;
	
	private DisplayMetrics metrics;
	
	/**
	 * Result name written by calcResult through setResultName and shown by the Handler.
	 */
	private String currentName;
	
	private int currentScore;
	
	/**
	 * True from again() until the Handler has shown the result; it blocks again() and
	 * closeResultView() while the dice are moving.
	 */
	boolean animIng = false;
	
	/**
	 * Previous x acceleration; -100 marks that no reading has arrived yet, so the first event only
	 * records a value.
	 */
	float x = -100;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras default to 0 when the caller does not supply them.
		initialRound = getIntent().getIntExtra("i", 0);
		score0 = getIntent().getIntExtra("score", 0);
		score  = score0;
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		metrics = getResources().getDisplayMetrics();
		// applyDimension multiplies dp by the display density, e.g. 49dp at density 3.0 gives
		// 147px.
		int navHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49,
			metrics);
		
		// Root container: the background column goes first and the result overlay is added last,
		// so the overlay draws above everything else.
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		LinearLayout view = new LinearLayout(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		view.setOrientation(LinearLayout.VERTICAL);
		int bgResId = getResources().getIdentifier("nhj_bg", "drawable", getPackageName());
		
		view.setBackgroundResource(bgResId);
		layout.addView(view);
		
		RelativeLayout nav = new RelativeLayout(this);
		nav.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, navHeight));
		nav.setBackgroundColor(Color.parseColor("#25BBB9"));

		TextView title = new TextView(this);
		title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		title.setGravity(Gravity.CENTER);
		title.setText("年货街");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTextColor(Color.WHITE);
		nav.addView(title);

		int btnBackWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
			metrics);
		TextView btnBack = new TextView(this);
		RelativeLayout.LayoutParams btnBackParams = new RelativeLayout.LayoutParams(btnBackWidth, LayoutParams.FILL_PARENT);
		btnBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setGravity(Gravity.CENTER);
		btnBack.setLayoutParams(btnBackParams);
		btnBack.setText("   <");
		// This replaces the CENTER gravity set above, so the "<" sits at the left, vertically
		// centred.
		btnBack.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		btnBack.setTextColor(Color.WHITE);
		btnBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		btnBack.setBackgroundColor(Color.TRANSPARENT);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back(false);
			}
		});	
		nav.addView(btnBack);	
		view.addView(nav);
		
		RelativeLayout content = new RelativeLayout(this);
		content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		view.addView(content);
		
		// Holds the banner, the bowl and the shake button; diceSurface is a sibling added later,
		// so it covers this layer.
		RelativeLayout contentView = new RelativeLayout(this);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(contentView);
		
		TextView quickAccess = new TextView(this);
		quickAccess.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics)));
		quickAccess.setBackgroundColor(Color.parseColor("#7F000000"));
		quickAccess.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		quickAccess.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		quickAccess.setTextColor(Color.WHITE);
		quickAccess.setText(" 点击此处进入更多年货购买");
		quickAccess.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back(true);
			}
		});	
		contentView.addView(quickAccess);
		
		TextView quickAccessArrow = new TextView(this);
		quickAccessArrow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics)));
		quickAccessArrow.setBackgroundColor(Color.TRANSPARENT);
		quickAccessArrow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		quickAccessArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		quickAccessArrow.setTextColor(Color.WHITE);
		quickAccessArrow.setText(">> ");
		quickAccessArrow.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back(true);
			}
		});	
		contentView.addView(quickAccessArrow);
		
		ImageView wan = new ImageView(this);
		RelativeLayout.LayoutParams wanParams = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
			metrics), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
			metrics));
		wanParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		wanParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// Only a 480px-wide screen gets the smaller 80dp bottom margin; every other width, listed
		// or not, gets 110dp.
		switch(metrics.widthPixels){
			case 480:
				wanParams.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
					metrics));
				break;
			case 720:
					wanParams.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110,
						metrics));
				break;
			case 1080:
					wanParams.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110,
						metrics));
				break;
			case 1440:
					wanParams.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110,
						metrics));
				break;
			default:
					wanParams.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110,
						metrics));
				break;
		}
		
		int wanResId = getResources().getIdentifier("nhj_wan", "drawable", getPackageName());
		wan.setImageResource(wanResId);
		wan.setLayoutParams(wanParams);
		contentView.addView(wan);
		
		diceSurface = new DiceSurface(this);
		diceSurface.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		diceSurface.setBackgroundColor(Color.TRANSPARENT);
		// setZOrderOnTop puts the surface above the window's other views, which is why the Handler
		// hides diceSurface with GONE before it shows the result overlay.
		diceSurface.setZOrderOnTop(true);
		diceSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// A no-argument Handler created here is bound to the main thread's looper, so
		// handleMessage may touch views directly.
		diceSurface.setHandler(new Handler() {
			public void handleMessage(Message msg) {
				// Scores the array that init() built for this round and adds it to the running
				// total before anything is displayed.
				currentScore = calcResult(dices);
				score +=currentScore;
				diceSurface.setVisibility(View.GONE);
				resultView.setVisibility(View.VISIBLE);
				
				rNameView.setText(currentName);
				
				// Clears the previous round's dice images so the row always holds exactly one
				// image per die.
				rImgLayout.removeAllViews();
				
				for(Dice dice: dices){
					ImageView rImg1 = new ImageView(ShakeNianHuoJieActivity.this);
					// Raw pixels, not dp: 480px and any unlisted width use 125px, and only 1440px
					// switches to 62.5dp.
					int diceHeight = 125;
					switch(metrics.widthPixels){
					case 480:
						break;
					case 1440:
						diceHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62.5f, metrics);
						break;
					}
					// Zero width with weight 1 splits the row equally among the six images.
					LinearLayout.LayoutParams rImg1Params = new LinearLayout.LayoutParams(0, diceHeight, 1);
					rImg1Params.setMargins(5, 0, 5, 0);
					rImg1.setLayoutParams(rImg1Params);
					
					System.out.println("dice.getValue() = "+dice.getValue());
					
					// Die values are used as indexes 0–5 here and in calcResult, so the drawable
					// suffix is value+1, e.g. value 3 loads "nhj_r4".
					int rImgResId = getResources().getIdentifier("nhj_r"+(dice.getValue()+1), "drawable", getPackageName());
					rImg1.setImageResource(rImgResId);
					rImgLayout.addView(rImg1);
				}
				
				// Clearing the flag here is what lets again() and closeResultView() act again.
				animIng = false;
			}
		});
		content.addView(diceSurface);

		range = Range.getMe();
		
		int width = metrics.widthPixels;           // 屏幕宽度（像素）      
		int height = metrics.heightPixels; 
		
		// Example on a 1080×1920 screen at density 3.0: xMin=198, xMax=882, yMin=960-105=855,
		// yMax=960+180=1140.
		xMin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66,
			metrics);
		xMax = width-xMin;
		
		yMin = height/2 - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
			metrics);      
		yMax = height/2 + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
			metrics);
		
		touZiSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
			metrics);
		
		// Maxima are passed first, each bound inset by one die size. With the numbers above and
		// touZiSize=90, this call becomes range.init(792, 1050, 288, 945).
		range.init(xMax-touZiSize, yMax-touZiSize, xMin+touZiSize, yMin+ touZiSize);

		// Must run after touZiSize and range are set, because each Dice is built and placed from
		// them.
		init();
		
		diceSurface.initDices(dices);
		
		int btnWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
			metrics);
		Button btnAgain = new Button(ShakeNianHuoJieActivity.this);
		RelativeLayout.LayoutParams btnAgainParams = new RelativeLayout.LayoutParams(btnWidth, LayoutParams.WRAP_CONTENT);
		btnAgainParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnAgainParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnAgain.setGravity(Gravity.CENTER);
		
		int btnAgainMarginBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
			metrics);
		
		btnAgainParams.setMargins(0, 0, 0, btnAgainMarginBottom);
		
		btnAgain.setLayoutParams(btnAgainParams);
		btnAgain.setText("参与摇奖");
		btnAgain.setTextColor(Color.parseColor("#d40103"));
		btnAgain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#FEE28A"));
		bg.setStroke(2, Color.parseColor("#FEE28A"));
		bg.setCornerRadius(8);
		
		btnAgain.setBackgroundDrawable(bg);
		
		btnAgain.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				again();
			}
		});
		contentView.addView(btnAgain);
		
		// Full-screen translucent overlay that stays hidden until the Handler shows a result.
		resultView = new RelativeLayout(this);
		
		// Swallows clicks so they do not reach the views underneath
		resultView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		
		resultView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		resultView.setBackgroundColor(Color.parseColor("#64000000"));
		resultView.setVisibility(View.GONE);
		
		RelativeLayout r = new RelativeLayout(this);
		int rWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
			metrics);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(rWidth, rWidth);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		r.setLayoutParams(rParams);

		int nhj_rResId = getResources().getIdentifier("nhj_r", "drawable", getPackageName());

		r.setBackgroundResource(nhj_rResId);

		Button rClose = new Button(this);
		RelativeLayout.LayoutParams rCloseParams = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
			metrics), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
			metrics));
		rCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rClose.setLayoutParams(rCloseParams);
		
		int rCloseResId = getResources().getIdentifier("nhj_x", "drawable", getPackageName());
		rClose.setBackgroundResource(rCloseResId);
		
		rClose.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				closeResultView();
			}
		});
		r.addView(rClose);

		int rBtnWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85,
			metrics);
		int rBtnHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
			metrics);
		
		GradientDrawable rBtnBg = new GradientDrawable();
		rBtnBg.setColor(Color.parseColor("#FFCE84"));
		rBtnBg.setStroke(2, Color.parseColor("#CA8E2F"));
		rBtnBg.setCornerRadius(8);
		
		Button rAgainbtn = new Button(this);
		RelativeLayout.LayoutParams rBtnParams = new RelativeLayout.LayoutParams(rBtnWidth, rBtnHeight);
		rBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rBtnParams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
			metrics), 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
			metrics));
		rAgainbtn.setLayoutParams(rBtnParams);
		rAgainbtn.setPadding(0, 0, 0, 0);
		rAgainbtn.setBackground(rBtnBg);
		rAgainbtn.setTextColor(Color.parseColor("#CB7B05"));
		rAgainbtn.setText("再来一次");
		rAgainbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				again();
			}
		});
		r.addView(rAgainbtn);

		Button rToJiebtn = new Button(this);
		RelativeLayout.LayoutParams rToJieBtnParams = new RelativeLayout.LayoutParams(rBtnWidth, rBtnHeight);
		rToJieBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rToJieBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rToJieBtnParams.setMargins(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
			metrics), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
			metrics));
		rToJiebtn.setLayoutParams(rToJieBtnParams);
		rToJiebtn.setPadding(0, 0, 0, 0);
		rToJiebtn.setBackground(rBtnBg);
		rToJiebtn.setTextColor(Color.parseColor("#CB7B05"));
		rToJiebtn.setText("进入年货街");
		rToJiebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back(true);
			}
		});
		r.addView(rToJiebtn);

		rNameView = new TextView(this);
		RelativeLayout.LayoutParams rNameViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rNameView.setGravity(Gravity.CENTER);
		
		int rNameMarginTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
			metrics);
		
		rNameViewParams.setMargins(0, rNameMarginTop, 0, 0);
		rNameView.setLayoutParams(rNameViewParams);
		rNameView.setText("对堂");
		rNameView.setTextColor(Color.RED);
		rNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
		r.addView(rNameView);
	
	
		rImgLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams rImgViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rImgLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		int rImgMarginX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
			metrics);
		
		int rImgMarginTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85,
			metrics);
		
		rImgViewParams.setMargins(rImgMarginX, rImgMarginTop, rImgMarginX, 0);
		rImgLayout.setLayoutParams(rImgViewParams);
		
		r.addView(rImgLayout);
		
		
		resultView.addView(r);
		
		// Added after the game content, so it is drawn on top when visible.
		layout.addView(resultView);

		setContentView(layout);

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only puts the result in place; the back key's default handling is left to super.onKeyUp,
		// and "bang" is false because the user did not choose the shop.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent data=new Intent();
			data.putExtra("i", round);
			data.putExtra("score", score - score0);
			data.putExtra("bang", false);
			setResult(RESULT_OK, data);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Starts a round only when none is animating, so repeated shake events during the animation
	 * are ignored. It bumps round, vibrates for 500ms, builds new dice and hands them to the
	 * surface before action() starts the animation.
	 */
	private void again(){
		
		if(!animIng){
			diceSurface.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.GONE);
			animIng = true;
			initialRound--;
			round++;
			// Vibration needs the VIBRATE permission in the app's manifest, or this call throws.
			Vibrator vibrator=(Vibrator) getSystemService(Service.VIBRATOR_SERVICE);  
		    vibrator.vibrate(500L);  
			init();
			diceSurface.initDices(dices);
			diceSurface.action();
		}
		
		
	}
	
	 /**
	  * Hides the overlay and shows the dice surface again; the flag check keeps it from
	  * interfering with a running animation.
	  */
	 private void closeResultView(){
		if(!animIng){
			diceSurface.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Ends the screen with the rounds played, the points gained since onCreate and whether the
	 * user asked to go to the shop (true from the banner and the "进入年货街" button).
	 */
	private void back(boolean bang){
		Intent data=new Intent();
		data.putExtra("i", round);
		data.putExtra("score", score - score0);
		data.putExtra("bang", bang);
		setResult(RESULT_OK, data);         //注意本行的第一个参数（这里用的是RESULT_OK）
		finish();           
	}
		
	/**
	 * Fills a new array slot by slot, so while dice j is being placed, the slots after it are
	 * still null and isOverlap skips them. Each die is moved again with setLocation until it
	 * overlaps none of the dice already placed.
	 */
	private void init(){
		dices = new Dice[6];
		for(int j=0;j<dices.length;j++){
			dices[j] = new Dice(touZiSize);
			do{
				dices[j].setLocation(range);
			}
			while(isOverlap(dices[j]));		
		}
	}
	
	/**
	 * Compares by reference so that a die is not tested against itself; it returns true at the
	 * first overlap found.
	 */
	private boolean isOverlap(Dice dice){
		for(Dice temp:dices){
			if(temp!=null && temp != dice){
				if(dice.isOverlap(temp)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Listens to the accelerometer only while the activity is in the foreground; onPause removes
	 * the same listener.
	 */
	@Override
	protected void onResume() {
		// 注册listener，第三个参数是检测的精确度   
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 取消注册   
        mSensorManager.unregisterListener(this);  
		super.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	    int sensorType = event.sensor.getType();  
	    float[] values = event.values;
		
		switch (sensorType){  
        case Sensor.TYPE_ACCELEROMETER:  
            System.out.println("sensor value ==  "+values[0]+" " +values[1]+" "+values[2]);  
       		// Skips the comparison until a first reading has replaced the -100 marker.
       		if (x!=-100) {  
       		    // Only an increase in magnitude counts, and the sign of x is ignored. For example,
       		    // 1.0 followed by -9.0 gives 9-1=8>7, which triggers; -9.0 followed by 1.0 gives a
       		    // negative difference and does not.
       		    if ((Math.abs(values[0])-Math.abs(x))>SENSOR_VALUE) {  
       		    	again();  
       		    }  
       		}  
       		// Updated on every event, so each shake is measured against the reading just before
       		// it.
       		x = values[0];  
            break;  
		}  
	}	
	
	/**
	 * 根据六颗骰子的点数计算结果名称和得分
	 */
	private int calcResult(Dice[] res){
		// search marks that a name has been chosen; once it is true, every later check is skipped,
		// so the order of the checks sets the priority.
		boolean search = false;
		int sc = 0;
		// Counts how many dice show each face index. For example, values {3,3,3,0,1,2} give nums =
		// [1,1,1,3,0,0].
		int[] nums = new int[6];
		for(Dice dice:res){
			nums[dice.getValue()] = nums[dice.getValue()]+1;
		}
		// Four of index 3 plus two of index 0 is tested before any other four- or six-count rule,
		// so this mix scores 32 as 状元插金花 and not as 状元.
		if(nums[3] == 4 && nums[0] == 2){
			setResultName("状元插金花");
			search = true;
			sc = 32;
			
		}else if(nums[3] == 6){
			setResultName("满堂红");
			search = true;
			sc = 32;
		}else if(nums[0] == 6){
			setResultName("遍地锦");
			search = true;
			sc = 32;
		}else if(nums[1] == 6 || nums[2] == 6 || nums[4] == 6 || nums[5] == 6){
			setResultName("六博黑");
			search = true;
			sc = 32;
		}
		if(!search){
			if(nums[3] == 5){
				setResultName("五王");
				search = true;
				sc = 32;
			}
		}
		if(!search){
			// Five of index 3 was already claimed by 五王, so this branch only sees five of another
			// index.
			if(nums[0] == 5 || nums[1] == 5 || nums[2] == 5 || nums[4] == 5 || nums[5] == 5){
				setResultName("五子登科");
				search = true;
				sc = 32;
			}
		}
		if(!search){
			// The remaining checks are nested inside this block, but they run in the same order
			// because search is still false whenever this block is entered.
			if(nums[3] == 4){
				setResultName("状元");
				search = true;
				sc = 32;
			}
		if(!search){
			// A straight (one of each face) scores 16 and is checked before the single-count 一秀
			// rule, so {0,1,2,3,4,5} gives 对堂 and not 一秀. With the counts above, [1,1,1,3,0,0],
			// this check fails and 三红 gives 12.
			if(nums[0] >0 && nums[1] > 0  && nums[2] > 0 && nums[3] > 0 && nums[4] > 0 && nums[5]>0){
				setResultName("对堂");
				search = true;
				sc = 16;
			}
		}	
		if(!search){
			if(nums[3] == 3){
				setResultName("三红");
				search = true;
				sc = 12;
			}
		}
		if(!search){
			if(nums[0] == 4 || nums[1] == 4 || nums[2] == 4 || nums[4] == 4 || nums[5] == 4){
				setResultName("四进");
				search = true;
				sc = 8;
			}	
		}
		if(!search){
			if(nums[3] == 2){
				setResultName("二举");
				search = true;
				sc = 5;
			}
		}
		if(!search){
			if(nums[3]==1){
				setResultName("一秀");
				search = true;
				sc = 2;
			}
		}
		
		// No rule matched, so sc stays 0 and only the encouragement name is shown.
		if(!search){
			setResultName("加油哦");
		}	
		}
		// Returns 32, 16, 12, 8, 5, 2 or 0; the Handler adds this to score.
		return sc;
	}
	
	private void setResultName(String res){
		currentName = res;
	}
}
