/*
 * Tests SdUnionPay. pay first fetches a tn from the given URL with a signed query. PayActivity
 * then starts the payment control with that tn, and its result comes back as the answer.
 * payInControl plays the control by hand and feeds its result to the relay, so the order is exec,
 * payInControl, then answer.
 */
package com.calranex.cordova.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calranex.smc.cmmy.yunju.App;
import com.calranex.smc.cmmy.yunju.TestServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdUnionPayTest {
    /**
     * The arguments in order are the merchant number and key through App.encode, the tn URL, mode
     * 01, amount 9.9, order 1001 and a back URL.
     */
    private static String args(String tnUrl) throws Exception {
        return new JSONArray(List.of(App.encode("898000000000001"), App.encode("secret"), tnUrl, "01", "9.9", "1001",
                "http://127.0.0.1:9/back")).toString();
    }

    /** Runs the payment control that PayActivity starts, and hands its answer back to the plug-in. */
    private static void payInControl(App app) throws Exception {
        // Polls up to about 5 s for a started activity, since the tn must be fetched before
        // PayActivity starts.
        for (int i = 0; i < 250 && shadowOf(app.activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(20);
            App.idle();
        }
        PayActivity relay = app.opened(PayActivity.class);
        ShadowActivity.IntentForResult started = shadowOf(relay).getNextStartedActivityForResult();
        // The tn from the server's JSON and the mode from the arguments reach the control as
        // extras.
        assertEquals("201712345678", started.intent.getStringExtra("tn"));
        assertEquals("01", started.intent.getStringExtra("mode"));
        // setup runs the control through its lifecycle so it sets its result, which receiveResult
        // hands to the relay before returnFrom returns to the app.
        Activity control = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, started.intent).setup().get();
        shadowOf(relay).receiveResult(started.intent, shadowOf(control).getResultCode(), shadowOf(control).getResultIntent());
        app.returnFrom(relay);
    }

    @Test
    public void fetchesTheTnAndPaysThroughTheControl() throws Exception {
        try (TestServer server = new TestServer()) {
            String tnUrl = server.put("/tn", "{\"tn\":\"201712345678\",\"errmsg\":\"\",\"qyOrderNO\":\"Q1\",\"orderNO\":\"1001\"}");
            App app = App.start();
            String id = app.exec("SdUnionPay", "pay", args(tnUrl));
            payInControl(app);
            // The expected sign is the MD5 of merchant&order&amount&backUrl&key as 32 lowercase
            // hex digits, with %032x keeping leading zeros. The amount 9.9 is sent as 990.
            String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest("898000000000001&1001&990&http://127.0.0.1:9/back&secret".getBytes(StandardCharsets.UTF_8))));
            // The query lists its fields in a different order from the signed text and leaves the
            // key out.
            assertEquals("orderAmount=990&merchantNO=898000000000001&orderNO=1001&backUrl=http://127.0.0.1:9/back&sign="
                    + sign, server.lastQuery);
            // With no result set on the control, the answer is the cancel text.
            App.Answer cancelled = app.answer(id);
            assertFalse(cancelled.ok);
            assertEquals("用户取消了支付", cancelled.payload);

            // success makes the next control run answer paid.
            com.unionpay.uppay.PayActivity.setNextPayResult("success");
            id = app.exec("SdUnionPay", "pay", args(tnUrl));
            payInControl(app);
            App.Answer paid = app.answer(id);
            assertTrue(paid.ok);
            assertEquals("支付成功！", paid.payload);
        }
    }

    @Test
    public void anErrmsgFromTheMerchantAnswersError() throws Exception {
        try (TestServer server = new TestServer()) {
            App app = App.start();
            // An errmsg in the tn answer is passed on as the error, here for a call issued from
            // the bridge thread.
            App.Answer answer = app.answer(app.execOnBridge("SdUnionPay", "pay", args(server.put("/tn", "{\"errmsg\":\"订单已支付\"}"))));
            assertFalse(answer.ok);
            assertEquals("订单已支付", answer.payload);
        }
    }

    @Test
    public void tnAnalysisReadsTheAnswerOrSaysItCannot() {
        SdUnionPay.TnObj tn = new TnAnalysis("{\"tn\":\"42\",\"errmsg\":null,\"qyOrderNO\":\"Q\",\"orderNO\":\"7\"}").getTn();
        assertEquals("42", tn.getTn());
        assertNull(tn.getErrmsg());
        assertEquals("Q", tn.getQyOrderNO());
        assertEquals("7", tn.getOrderNO());

        // Text that is not JSON yields a TnObj with a null tn and an errmsg that quotes the text.
        SdUnionPay.TnObj unreadable = new TnAnalysis("<html>502</html>").getTn();
        assertNull(unreadable.getTn());
        assertTrue(unreadable.getErrmsg().contains("<html>502</html>"));
    }
}
