/*
 * Checks SdWeiXin's pay action. exec passes seven arguments, and the plug-in starts the pay entry
 * screen, which shows the outcome and sends it back to the waiting call. By default the reply is a
 * cancellation, answered as an error; WXAPIFactory.setNextResponse(0, null) makes the next reply a
 * success.
 */
package com.calranex.cordova.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calranex.smc.cmmy.yunju.App;
import com.calranex.smc.cmmy.yunju.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdWeiXinTest {
    /**
     * Seven string arguments; the test only relies on the first being the app id.
     */
    private static final String ARGS = "[\"wx0123456789\", \"1900000109\", \"wx2017\", \"nonce\", \"1500000000\", \"Sign=WXPay\", \"C380BEC2\"]";

    /** Plays WeChat's return to the app: its pay entry screen shows the result and broadcasts it. */
    private static WXPayEntryActivity entry(App app) {
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen has handled the intent before it is
        // returned.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // Idles the main looper so the screen's broadcast of the result reaches the plug-in.
        App.idle();
        return entry;
    }

    @Test
    public void paysThroughWeChatUnpaidUnlessSetOtherwise() throws Exception {
        App app = App.start();
        String id = app.exec("SdWeiXin", "pay", ARGS);
        // The first argument becomes the plug-in's APP_ID.
        assertEquals("wx0123456789", SdWeiXin.APP_ID);
        WXPayEntryActivity entry = entry(app);
        assertNotNull(App.find(entry.getWindow().getDecorView(), TextView.class, "支付失败"));
        // The entry screen finishes itself after showing the outcome.
        assertTrue(entry.isFinishing());
        App.Answer unpaid = app.answer(id);
        assertFalse(unpaid.ok);
        assertEquals("用户取消", unpaid.payload);

        // Response code 0 makes the next payment succeed.
        WXAPIFactory.setNextResponse(0, null);
        id = app.exec("SdWeiXin", "pay", ARGS);
        assertNotNull(App.find(entry(app).getWindow().getDecorView(), TextView.class, "支付成功"));
        App.Answer paid = app.answer(id);
        assertTrue(paid.ok);
        assertEquals("支付成功", paid.payload);
    }
}
