/*
 * A Cordova plugin that treats any action name as a payment request. It passes the first three
 * arguments through a character table into PARTNER, SELLER and RSA_PRIVATE, then builds an order
 * string, signs it and runs the Alipay PayTask on a new thread. The raw result comes back as a
 * Message to mHandler, which maps the status code to success or error on the callback saved by the
 * latest execute. getOrderInfo and sign read the fields that execute sets, so execute must run
 * before pay.
 */
package com.calranex.cordova.alipay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SdAlipay extends CordovaPlugin {
    public static final String ACTION_PAY = "pay";
    public static final String TAG = "SdUnionPay";

    private String PARTNER = "";
    // 商户收款账号
    private String SELLER = "";

    private String RSA_PRIVATE =  "";

    /**
     * Holds the callback of the most recent execute. A second execute that starts before the first
     * payment returns replaces it, so the earlier result is reported to the newer callback.
     */
    private CallbackContext callback;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        Log.d(TAG, "action=" + action);

        callback = callbackContext;
        // Only the first three arguments go through decode. Arguments 4 to 8 are used as given,
        // and getString throws JSONException if an index is absent.
        PARTNER = decode(args.getString(0));
        SELLER = decode(args.getString(1));
        RSA_PRIVATE = decode(args.getString(2));
        String subject = args.getString(4);
        String body = args.getString(5);
        String price = args.getString(6);
        String orderNo = args.getString(7);
        String notifyUrl = args.getString(8);
        // An order number of "0" is rejected without starting a payment.
        if (orderNo == null || "0".equals(orderNo)) {
            callback.error("异常订单号");
        }else {
            pay(subject, body, price, orderNo, notifyUrl);
        }
        // Returns true on the rejection path as well, so Cordova treats the action as handled. The
        // outcome reaches JavaScript only through the callback.
        return true;
    }
    /**
     * Message code that links the message posted by the pay thread to the matching case in
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Maps an int character code (keys 33 to 126) to a one-character string. decode uses it for
     * the partner, seller and key arguments.
     */
    private static Map<Integer,String> decodeMap = new HashMap<Integer, String>();
    static{
        decodeMap.put(33,"0");
        decodeMap.put(34,"1");
        decodeMap.put(35,"2");
        decodeMap.put(36,"3");
        decodeMap.put(37,"4");
        decodeMap.put(38,"5");
        decodeMap.put(39,"6");
        decodeMap.put(40,"7");
        decodeMap.put(41,"8");
        decodeMap.put(42,"9");
        decodeMap.put(43,":");
        decodeMap.put(44,";");
        decodeMap.put(45,"<");
        decodeMap.put(46,"=");
        decodeMap.put(47,">");
        decodeMap.put(48,"!");
        decodeMap.put(49,"\"");
        decodeMap.put(50,"#");
        decodeMap.put(51,"$");
        decodeMap.put(52,"%");
        decodeMap.put(53,"&");
        decodeMap.put(54,"'");
        decodeMap.put(55,"(");
        decodeMap.put(56,")");
        decodeMap.put(57,"*");
        decodeMap.put(58,"+");
        decodeMap.put(59,",");
        decodeMap.put(60,"-");
        decodeMap.put(61,".");
        decodeMap.put(62,"/");
        decodeMap.put(63,"D");
        decodeMap.put(64,"E");
        decodeMap.put(65,"F");
        decodeMap.put(66,"G");
        decodeMap.put(67,"H");
        decodeMap.put(68,"?");
        decodeMap.put(69,"@");
        decodeMap.put(70,"A");
        decodeMap.put(71,"B");
        decodeMap.put(72,"C");
        decodeMap.put(73,"d");
        decodeMap.put(74,"e");
        decodeMap.put(75,"f");
        decodeMap.put(76,"g");
        decodeMap.put(77,"h");
        decodeMap.put(78,"i");
        decodeMap.put(79,"j");
        decodeMap.put(80,"k");
        decodeMap.put(81,"l");
        decodeMap.put(82,"m");
        decodeMap.put(83,"n");
        decodeMap.put(84,"o");
        decodeMap.put(85,"p");
        decodeMap.put(86,"q");
        decodeMap.put(87,"r");
        decodeMap.put(88,"s");
        decodeMap.put(89,"t");
        decodeMap.put(90,"u");
        decodeMap.put(91,"v");
        decodeMap.put(92,"w");
        decodeMap.put(93,"x");
        decodeMap.put(94,"y");
        decodeMap.put(95,"z");
        decodeMap.put(96,"{");
        decodeMap.put(97,"|");
        decodeMap.put(98,"}");
        decodeMap.put(99,"~");
        decodeMap.put(100,"I");
        decodeMap.put(101,"J");
        decodeMap.put(102,"K");
        decodeMap.put(103,"L");
        decodeMap.put(104,"M");
        decodeMap.put(105,"N");
        decodeMap.put(106,"O");
        decodeMap.put(107,"P");
        decodeMap.put(108,"Q");
        decodeMap.put(109,"R");
        decodeMap.put(110,"S");
        decodeMap.put(111,"T");
        decodeMap.put(112,"U");
        decodeMap.put(113,"V");
        decodeMap.put(114,"W");
        decodeMap.put(115,"X");
        decodeMap.put(116,"Y");
        decodeMap.put(117,"Z");
        decodeMap.put(118,"[");
        decodeMap.put(119,"\\");
        decodeMap.put(120,"]");
        decodeMap.put(121,"^");
        decodeMap.put(122,"_");
        decodeMap.put(123,"`");
        decodeMap.put(124,"a");
        decodeMap.put(125,"b");
        decodeMap.put(126,"c");
    }

    /**
     * Replaces each input character with its table entry and joins the results in input order. An
     * empty input returns an empty string.
     */
    private String decode(String str){

        StringBuffer decodeStr = new StringBuffer();
        int len = str.length();
        for(int i=0;i<len;i++){
            // The char is widened to int on purpose. The map keys are Integer, and a boxed
            // Character would never equal one, so every lookup would miss.
            int ascii = str.charAt(i);
            String decodeS = decodeMap.get(ascii);
            decodeStr.append(decodeS);
        }

        return decodeStr.toString();

    }

    public void pay(String subject,String body,String price,String orderNo,String notifyUrl) {
        final String orderInfo = getOrderInfo(subject,body,price,orderNo,notifyUrl);
        // The signature covers only orderInfo. The sign and sign_type fields are appended after
        // signing.
        String sign = sign(orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch is not expected to run. If
            // it did, the unencoded signature would be used.
            e.printStackTrace();
        }
        // Final shape: <orderInfo>&sign="<url-encoded signature>"&sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay returns only when the payment flow ends, which is why it runs on
                // payThread and not on the thread that called execute.
                PayTask alipay = new PayTask(cordova.getActivity());
                String result = alipay.pay(payInfo);

                // The result string travels in obj, and the what field selects the SDK_PAY_FLAG
                // branch in handleMessage.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the plugin. The
     * Toasts and callback calls below run on that thread, not on payThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Only resultStatus is read from the parsed result.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(cordova.getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        callback.success("支付成功");
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Toast.makeText(cordova.getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        // "8000" is still reported through success, so JavaScript can tell it
                        // apart from "9000" only by the message text.
                        callback.success("支付结果确认中");
                    }else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        Toast.makeText(cordova.getActivity(), "支付失败", Toast.LENGTH_SHORT)
                                .show();
                        // Every status other than "9000" and "8000" ends here, including an empty
                        // one.
                        callback.error("支付失败");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * create the order info. 创建订单信息
     *
     */
    public String getOrderInfo(String productName, String productDescription, String productPrice, String orderNo, String notifyUrl) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" +PARTNER+ "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderNo+ "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + productName + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + productDescription + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" +productPrice + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notifyUrl
                + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Produces key="value" pairs joined by "&" in a fixed order. For example, orderNo 123 and
        // price 0.01 give ...&out_trade_no="123"&subject=...&total_fee="0.01"&notify_url=....
        // Everything after notify_url is constant.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        // Signs with the RSA_PRIVATE value set by the latest execute.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        // This field sits outside the signed content, because pay appends it after the signature.
        return "sign_type=\"RSA\"";
    }
}
