/*
 * Receives the result of a WeChat payment, shows it on a screen built entirely in code, and hands
 * it back to the app as a broadcast. onCreate lays out a dark header, a result icon and message, a
 * confirm button and a footer logo. It then creates the SDK API object with SdWeiXin.APP_ID and
 * passes the launching intent to handleIntent, which calls back into onReq or onResp. onResp
 * stores the response and, for payment callbacks, sets the icon and text before calling back().
 * The header arrow, the confirm button, the back key and a payment response all go through back(),
 * which broadcasts errCode and errStr only once a response is stored, and then finishes.
 */
package com.calranex.smc.cmmy.yunju.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranex.cordova.weixin.SdWeiXin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Implements IWXAPIEventHandler so the activity can be passed to handleIntent as the receiver of
 * decoded requests and responses.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Used only by the debug log in onResp.
	 */
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private ImageView imageView;
    private TextView text,errMsg;
    /**
     * Null until onResp runs; back() checks it to decide whether to broadcast anything.
     */
    private BaseResp resp;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The header is 49 dp; at density 3 that is 147 px, which the title and subtitle split 3/5
		// and 2/5.
		int headerHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, metrics));
		LinearLayout view = new LinearLayout(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		view.setOrientation(LinearLayout.VERTICAL);
		//顶部
		RelativeLayout nav = new RelativeLayout(this);       
		nav.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,headerHeight));
		nav.setBackgroundColor(Color.parseColor("#37363B"));

		//头部返回
		int backWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metrics));
		TextView back = new TextView(this);    
		back.setLayoutParams(new LinearLayout.LayoutParams(backWidth,LinearLayout.LayoutParams.MATCH_PARENT));
		back.setPadding(15, 0, 0, 0);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		back.setTextColor(Color.WHITE);
		back.setText(" < ");
		nav.addView(back);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		//头部标题
		TextView titleView = new TextView(this);
		// The title width leaves an 80 dp slot on each side, so it stays centered past the back
		// arrow: a 1080 px screen at density 3 gives 1080 - 240 * 2 = 600 px. Its height is 147 *
		// 3 / 5 = 88 px with integer math.
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(metrics.widthPixels - backWidth * 2 ,headerHeight*3/5);	
		titleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		titleView.setLayoutParams(titleViewParams);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 5, 0, 0);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setSingleLine(true);
		titleView.setText("交易结果");
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		titleView.setTextColor(Color.WHITE);
		nav.addView(titleView);
		
		//头部副标题
		TextView title2View = new TextView(this);
		// The subtitle is pinned to the bottom of the header under the title, at 147 * 2 / 5 = 58
		// px in the same example.
		RelativeLayout.LayoutParams title2ViewParams = new RelativeLayout.LayoutParams(metrics.widthPixels - backWidth * 2,headerHeight*2/5);		
		title2ViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		title2ViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		title2View.setLayoutParams(title2ViewParams);
		title2View.setGravity(Gravity.CENTER);
		title2View.setPadding(0, 0, 0, 5);
		title2View.setEllipsize(TextUtils.TruncateAt.END);
		title2View.setSingleLine(true);
		title2View.setText("微信安全支付");
		title2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title2View.setTextColor(Color.WHITE);
		nav.addView(title2View);

		view.addView(nav);
				
		RelativeLayout body = new RelativeLayout(this);
		body.setBackgroundColor(Color.WHITE);
		body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

		//支付图标
		imageView = new ImageView(this);
		// Fixed ids 1 and 2 let the relative rules below stack the text under the icon, and the
		// message and button under the text. Changing these ids means changing the BELOW rules
		// too.
		imageView.setId(1);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, metrics)), (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, metrics)));
		imageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int marginTop = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, metrics));
		imageViewParams.setMargins(0, marginTop, 0, 0);
		imageView.setLayoutParams(imageViewParams);
		body.addView(imageView);

		//支付结果
		text = new TextView(this);
		text.setId(2);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.BELOW, 1);
		textParams.setMargins(0, (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics)), 0, 0);
		int textMarginX = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics));
		text.setPadding(textMarginX , 0, textMarginX, 0);
		text.setLayoutParams(textParams);
		text.setTextColor(Color.parseColor("#2D2D2D"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		body.addView(text);

		//描述
		errMsg = new TextView(this);
		RelativeLayout.LayoutParams errMsgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		errMsgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		errMsgParams.addRule(RelativeLayout.BELOW, 2);
		int errMsgParamsMarginX = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics));
		errMsgParams.setMargins(errMsgParamsMarginX, (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics)), errMsgParamsMarginX, 0);
		errMsg.setLayoutParams(errMsgParams);
		errMsg.setTextColor(Color.parseColor("#C0BFC4"));
		errMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		body.addView(errMsg);
		
		//确认按钮
		Button btn = new Button(this);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics)));
		btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Anchored below the result text, not the message, with a 115 dp top margin that leaves
		// room for the message between them.
		btnParams.addRule(RelativeLayout.BELOW, 2);
		int btnMarginTop = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, metrics));
		
		int btnMarginX = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics));
		btnParams.setMargins(btnMarginX , btnMarginTop, btnMarginX, 0);
		btn.setLayoutParams(btnParams);
		btn.setBackgroundColor(Color.parseColor("#67CE65"));
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		btn.setText("确认");
		body.addView(btn);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		//底部logo
		ImageView bottom = new ImageView(this);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, metrics)), (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, metrics)));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomParams.setMargins(0, 0, 0, (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics)));
		bottom.setLayoutParams(bottomParams);
		// Drawables are looked up by name at run time rather than through R fields; getIdentifier
		// yields 0 for a missing name.
		int bottomResId = getResources().getIdentifier("ic_weixin_pay_bottom", "drawable", getPackageName());
		bottom.setImageResource(bottomResId);
		body.addView(bottom);
				
		view.addView(body);
		
		this.setContentView(view);
        // onResp writes to imageView and text, so those views are created before the intent is
        // handed to the SDK here.
        api = WXAPIFactory.createWXAPI(this, SdWeiXin.APP_ID);
        api.handleIntent(getIntent(), this);
        
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery. Because onCreate does not
		// run again for a reused activity, the new intent is decoded here.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + " errStr = " + resp.errStr );

		// Stored before the type check, so once any response arrives, back() broadcasts it even if
		// it is not a payment callback.
		this.resp = resp;
        
        // 5: 微信支付的回调类型
        if (resp.getType() == 5) {   
        	// ERR_OK means success; every other code, including a user cancel, shows the failure
        	// state.
        	if(resp.errCode == BaseResp.ErrCode.ERR_OK){
        		int imageResId = getResources().getIdentifier("ic_weixin_pay_success", "drawable", getPackageName());
        		imageView.setImageResource(imageResId);
        		text.setText("支付成功");
            } else {
            	int imageResId = getResources().getIdentifier("ic_weixin_pay_failed", "drawable", getPackageName());
            	imageView.setImageResource(imageResId);
            	text.setText("支付失败");
            }
        	// The activity finishes right after the views are updated, without waiting for the
        	// user. For other response types nothing is shown and the screen stays open until the
        	// user leaves.
        	back();
        }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Consumes the back key and routes it through back(), so leaving this way still broadcasts
	    // any stored result; returning true stops the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) { 
	    	back();
	    	return true; 
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		// With no stored response, as when the user leaves before one arrives, it finishes without
		// broadcasting, so listeners receive nothing.
		if(this.resp != null){
			Intent intent = new Intent(SdWeiXin.ACTION_PAY_RESULT);
			// setPackage limits delivery to receivers in this app's own package.
			intent.setPackage(getPackageName());
            // The extras carry the SDK error code as an int and its message as a string; receivers
            // read them under these keys.
            intent.putExtra("errCode", this.resp.errCode);
            intent.putExtra("errStr", this.resp.errStr);
            sendBroadcast(intent);
		}
        finish();
	}
	
}
