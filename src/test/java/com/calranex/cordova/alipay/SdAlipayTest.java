/*
 * Drives the SdAlipay plug-in through App and checks its answers, then tests SignUtils signing and
 * PayResult status parsing on their own. One RSA key pair is built when the class loads and shared
 * by every test. The pay calls send its private key, and the signature test verifies with its
 * public key.
 */
package com.calranex.cordova.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.calranex.smc.cmmy.yunju.App;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdAlipayTest {
    /**
     * A static initializer cannot throw a checked exception, so keys wraps any failure in
     * IllegalStateException.
     */
    private static final KeyPair KEYS = keys();

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static App.Answer pay(App app, String orderNo) throws Exception {
        // The private key is sent as Base64 of its PKCS#8 encoding, the same form the signature
        // test hands to SignUtils.sign.
        String key = Base64.getEncoder().encodeToString(KEYS.getPrivate().getEncoded());
        // The nine arguments are positional: the first three pass through App.encode, the fourth
        // is empty, and orderNo is the eighth, the only one the tests vary.
        JSONArray args = new JSONArray(List.of(App.encode("2088000000000001"), App.encode("shop@example.com"),
                App.encode(key), "", "年货", "礼盒", "9.90", orderNo, "http://127.0.0.1:9/notify"));
        // exec returns a call id, and answer reads what the plug-in sent back for that id.
        return app.answer(app.exec("SdAlipay", "pay", args.toString()));
    }

    @Test
    public void paysThroughPayTaskUnpaidUnlessSetOtherwise() throws Exception {
        App app = App.start();
        App.Answer unpaid = pay(app, "1001");
        assertFalse(unpaid.ok);
        assertEquals("支付失败", unpaid.payload);

        // Each setNextResultStatus sets the status the next pay sees: 9000 answers success, and
        // 8000 answers ok with the still-confirming text.
        PayTask.setNextResultStatus("9000");
        assertEquals("支付成功", pay(app, "1002").payload);
        PayTask.setNextResultStatus("8000");
        App.Answer pending = pay(app, "1003");
        assertTrue(pending.ok);
        assertEquals("支付结果确认中", pending.payload);

        // Order number 0 is refused with its own message instead of a payment status.
        App.Answer refused = pay(app, "0");
        assertFalse(refused.ok);
        assertEquals("异常订单号", refused.payload);
    }

    @Test
    public void signatureVerifiesWithThePublicKey() throws Exception {
        String order = "partner=\"2088\"&subject=\"年货\"";
        String sign = SignUtils.sign(order, Base64.getEncoder().encodeToString(KEYS.getPrivate().getEncoded()));
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(KEYS.getPublic());
        verifier.update(order.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
        // For this key text, sign returns null instead of throwing.
        assertNull(SignUtils.sign(order, "bm90IGEga2V5"));
    }

    @Test
    public void payResultReadsTheStatus() {
        // The fields may come in any order: resultStatus is found whether first or second, while
        // text without it, or null, gives a null status.
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}")
                .getResultStatus());
        assertEquals("4000", new PayResult("memo={系统繁忙};resultStatus={4000};result={}").getResultStatus());
        assertNull(new PayResult("garbage").getResultStatus());
        assertNull(new PayResult(null).getResultStatus());
    }
}
