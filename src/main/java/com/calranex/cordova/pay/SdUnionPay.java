/*
 * Runs a UnionPay payment for JavaScript. execute reads the order arguments, then an AsyncTask
 * fetches a transaction number over HTTP while a loading dialog is shown. With a number in hand it
 * starts PayActivity for a result, and onActivityResult turns the "pay_result" extra into success
 * or error. The callback field is the state shared by execute, the task and onActivityResult, so a
 * later execute replaces the callback of an earlier, unfinished one.
 */
package com.calranex.cordova.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class SdUnionPay extends CordovaPlugin {
	public final static String ACTION_PAY = "pay";
	public final static String TAG = "SdUnionPay";
	private static Map<Integer, String> decodeMap = new HashMap<Integer, String>();
	private CallbackContext callback;
	private String merchantNo;
	private String key;
	private String tnUrl;
	private String mode;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "action=" + action);
		// The callback is kept in a field because the answer arrives later, either in
		// onPostExecute or in onActivityResult.
		callback = callbackContext;
	

		// 商家编号
		merchantNo = decode(args.getString(0));
		// MD5校验密钥
		key = decode(args.getString(1));
		// 移动交易平台后台获取交易流水号接口URL
		tnUrl=args.getString(2);
		// mode is not used here; it travels unchanged in the PayActivity intent to the payment
		// SDK.
		mode=args.getString(3);
		//支付金额以分为单位的不带小数点的交易金额
		final String orderAmount=String.valueOf(Math.round(Float.parseFloat(args.getString(4))*100));
		//订单编号
		final String orderNo=args.getString(5);
		//回调地址
		final String backUrl=args.getString(6);
		
		final AsyncTask<Void, Void, TnObj> task = new AsyncTask<Void, Void, TnObj>() {
			Dialog dialog;
			
			protected void onPreExecute() {
				dialog = createLoadingDialog(cordova.getActivity());
				dialog.show();
			};
			// Runs on the main thread after the request, so it can safely dismiss the dialog and
			// start activities.
			protected void onPostExecute(TnObj tnObj) {
				
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				// A null result means getTn hit a network error; a result with errmsg set means
				// the server refused, and that message goes to JavaScript.
				if (tnObj != null) {
		
					if (tnObj.getErrmsg() != null) {
						callback.error(tnObj.getErrmsg());
					}
					// *****启动支付控件******
					else {
						Intent intent = new Intent(cordova.getActivity(), PayActivity.class);
						intent.putExtra("tn", tnObj.getTn());
						intent.putExtra("mode", mode);
						// Passing this plugin makes Cordova deliver the payment result to
						// onActivityResult below.
						cordova.startActivityForResult(SdUnionPay.this, intent, 0);
					}
				
				} else {
					callback.error("获取交易流水号失败 ");
				}
			
			}

			@Override
			protected TnObj doInBackground(Void... params) {
				// orderAmount is already in whole cents: an input of "12.34" becomes 12.34*100,
				// rounded to 1234.
				return getTn(orderAmount, orderNo, backUrl);
			}
		};
		// Cordova calls execute on the JS bridge thread; the loading dialog is shown from the main thread.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		});
		// Returns true at once; the JavaScript callback is answered later from the task or from
		// the activity result.
		return true;
	}

	/**
	 * A null intent is reported as an error. Otherwise only "success" calls success, and "fail"
	 * and "cancel" call error with their own messages.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data == null) {
			callback.error("支付异常！");
		} else {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				callback.success("支付成功！");
			} else if (str.equalsIgnoreCase("fail")) {
				callback.error("支付失败！");
			} else if (str.equalsIgnoreCase("cancel")) {
				callback.error("用户取消了支付");
			}

		}

	}

	/**
	 * Builds the result one character at a time, replacing each character's code with its entry in
	 * decodeMap.
	 */
	private String decode(String str) {
		StringBuffer decodeStr = new StringBuffer();
		int len = str.length();
		for (int i = 0; i < len; i++) {
			int ascii = str.charAt(i);
			String decodeS = decodeMap.get(ascii);
			decodeStr.append(decodeS);
		}
		return decodeStr.toString();
	}

	static {
		decodeMap.put(33, "0");
		decodeMap.put(34, "1");
		decodeMap.put(35, "2");
		decodeMap.put(36, "3");
		decodeMap.put(37, "4");
		decodeMap.put(38, "5");
		decodeMap.put(39, "6");
		decodeMap.put(40, "7");
		decodeMap.put(41, "8");
		decodeMap.put(42, "9");
		decodeMap.put(43, ":");
		decodeMap.put(44, ";");
		decodeMap.put(45, "<");
		decodeMap.put(46, "=");
		decodeMap.put(47, ">");
		decodeMap.put(48, "!");
		decodeMap.put(49, "\"");
		decodeMap.put(50, "#");
		decodeMap.put(51, "$");
		decodeMap.put(52, "%");
		decodeMap.put(53, "&");
		decodeMap.put(54, "'");
		decodeMap.put(55, "(");
		decodeMap.put(56, ")");
		decodeMap.put(57, "*");
		decodeMap.put(58, "+");
		decodeMap.put(59, ",");
		decodeMap.put(60, "-");
		decodeMap.put(61, ".");
		decodeMap.put(62, "/");
		decodeMap.put(63, "D");
		decodeMap.put(64, "E");
		decodeMap.put(65, "F");
		decodeMap.put(66, "G");
		decodeMap.put(67, "H");
		decodeMap.put(68, "?");
		decodeMap.put(69, "@");
		decodeMap.put(70, "A");
		decodeMap.put(71, "B");
		decodeMap.put(72, "C");
		decodeMap.put(73, "d");
		decodeMap.put(74, "e");
		decodeMap.put(75, "f");
		decodeMap.put(76, "g");
		decodeMap.put(77, "h");
		decodeMap.put(78, "i");
		decodeMap.put(79, "j");
		decodeMap.put(80, "k");
		decodeMap.put(81, "l");
		decodeMap.put(82, "m");
		decodeMap.put(83, "n");
		decodeMap.put(84, "o");
		decodeMap.put(85, "p");
		decodeMap.put(86, "q");
		decodeMap.put(87, "r");
		decodeMap.put(88, "s");
		decodeMap.put(89, "t");
		decodeMap.put(90, "u");
		decodeMap.put(91, "v");
		decodeMap.put(92, "w");
		decodeMap.put(93, "x");
		decodeMap.put(94, "y");
		decodeMap.put(95, "z");
		decodeMap.put(96, "{");
		decodeMap.put(97, "|");
		decodeMap.put(98, "}");
		decodeMap.put(99, "~");
		decodeMap.put(100, "I");
		decodeMap.put(101, "J");
		decodeMap.put(102, "K");
		decodeMap.put(103, "L");
		decodeMap.put(104, "M");
		decodeMap.put(105, "N");
		decodeMap.put(106, "O");
		decodeMap.put(107, "P");
		decodeMap.put(108, "Q");
		decodeMap.put(109, "R");
		decodeMap.put(110, "S");
		decodeMap.put(111, "T");
		decodeMap.put(112, "U");
		decodeMap.put(113, "V");
		decodeMap.put(114, "W");
		decodeMap.put(115, "X");
		decodeMap.put(116, "Y");
		decodeMap.put(117, "Z");
		decodeMap.put(118, "[");
		decodeMap.put(119, "\\");
		decodeMap.put(120, "]");
		decodeMap.put(121, "^");
		decodeMap.put(122, "_");
		decodeMap.put(123, "`");
		decodeMap.put(124, "a");
		decodeMap.put(125, "b");
		decodeMap.put(126, "c");
	}
	/**
	 * The signature is the MD5 of merchantNo&orderNo&orderAmount&backUrl&key. The key is hashed
	 * into sign but never sent itself, so the server has to recompute the same string in that
	 * field order.
	 */
	private String getTnUrl(String orderAmount,String orderNo, String backUrl) {
		String md5Str=merchantNo+"&"+orderNo+"&"+orderAmount+"&"+backUrl+"&"+key;
		String sign=md5(md5Str);
		String param="orderAmount="+orderAmount+"&merchantNO="+merchantNo+"&orderNO="+orderNo+"&backUrl="+backUrl+"&sign="+sign;
		return tnUrl+"?"+param;
	}

	/**
	 * Holds the parsed server reply. A non-null errmsg is treated as failure; otherwise tn is
	 * passed to the payment screen.
	 */
	static class TnObj {
	
		private String errmsg;
		private String tn;
		private String qyOrderNO;
		private String orderNO;

		public String getErrmsg() {
			return errmsg;
		}

		public void setErrmsg(String errmsg) {
			this.errmsg = errmsg;
		}

		public String getTn() {
			return tn;
		}

		public void setTn(String tn) {
			this.tn = tn;
		}

		public String getQyOrderNO() {
			return qyOrderNO;
		}

		public void setQyOrderNO(String qyOrderNO) {
			this.qyOrderNO = qyOrderNO;
		}

		public String getOrderNO() {
			return orderNO;
		}

		public void setOrderNO(String orderNO) {
			this.orderNO = orderNO;
		}
	}

	/**
	 * Sends a GET to the signed URL and parses the body as UTF-8 into a TnObj. It runs inside
	 * doInBackground because network calls are not allowed on the main thread.
	 */
	private TnObj getTn(String orderAmount,String orderNo, String backUrl) {
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet getMethod = new HttpGet(getTnUrl(orderAmount, orderNo, backUrl));
		try {
			HttpResponse response = httpClient.execute(getMethod);
			int respCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, "resCode = " + respCode);
			String resp = EntityUtils.toString(response.getEntity(), "utf-8");
			Log.i(TAG, "tn = " + resp);
			TnObj tn = new TnAnalysis(resp).getTn();
			Log.i(TAG, "tn = " + tn.getTn());
			return tn;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null after a protocol or IO error, and onPostExecute reports that as a failed
		// lookup.
		return null;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes. A null input gives null.
	 */
	public String md5(String input) {
	String md5String = null;
        if (input == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance( "MD5");
            messageDigest.reset();
            messageDigest.update(input.getBytes("UTF-8"));
            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // 0xFF & widens a signed byte to 0–255, for example -1 becomes 255 and "ff".
                // Single-digit results get a leading zero, so 0x0A becomes "0a" and every byte
                // uses two characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
            md5String = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
        	// If MD5 or UTF-8 is unavailable, the unhashed input is returned in place of a digest.
        	return input;
        }catch (UnsupportedEncodingException e) {
        	return input;
		}
	   return md5String;
	}
	/**
	 * Builds a dialog that holds only a spinning progress bar.
	 */
	public static Dialog createLoadingDialog(Context context) {

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		ProgressBar pro = new ProgressBar(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pro.setLayoutParams(layoutParams);
		layout.addView(pro);

		// The style is found by its name, "custom_dialog", in the app's resources at runtime, not
		// through a compiled R reference.
		int styleId = context.getResources().getIdentifier("custom_dialog", "style", context.getPackageName());
		// 创建自定义样式dialog
		Dialog loadingDialog = new Dialog(context, styleId);
		// Not cancelable, so the user cannot dismiss it while the request runs; only onPostExecute
		// closes it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return loadingDialog;

	}

}
