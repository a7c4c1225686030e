/*
 * Starts the app under Robolectric, then checks that it loaded App.START_PAGE and that the web
 * view's plugin manager resolves each service name in SERVICES to its expected plugin class.
 */
package com.calranex.smc.cmmy.yunju;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each row pairs a service name, as given to getPlugin, with the fully qualified class name
     * that its plugin instance must report.
     */
    private static final String[][] SERVICES = {
            {"SdAlipay", "com.calranex.cordova.alipay.SdAlipay"},
            {"SdBrowser", "com.calranex.cordova.browser.SdBrowser"},
            {"SdContacts", "com.calranex.cordova.contacts.SdContacts"},
            {"SdGuide", "com.calranex.cordova.guide.SdGuide"},
            {"SdHttpCache", "com.calranex.cordova.http.SdHttpCache"},
            {"SdImage", "com.calranex.cordova.image.SdImage"},
            {"SdInput", "com.calranex.cordova.input.SdInput"},
            {"SdNotification", "com.calranex.cordova.notification.SdNotification"},
            {"SdUnionPay", "com.calranex.cordova.pay.SdUnionPay"},
            {"SdShake", "com.calranex.cordova.shake.SdShake"},
            {"SdShakeNianHuoJie", "com.calranex.cordova.shake.nhj.SdShakeNianHuoJie"},
            {"SdUI", "com.calranex.cordova.ui.SdUI"},
            {"SdVersion", "com.calranex.cordova.version.SdVersion"},
            {"SdWeiXin", "com.calranex.cordova.weixin.SdWeiXin"},
    };

    @Test
    public void startsOnTheStartPageWithEveryPlugin() throws Exception {
        App app = App.start();
        // The comparison is exact string equality, so even a query string or trailing slash on the
        // loaded URL fails it.
        assertEquals(App.START_PAGE, app.lastLoadedUrl());
        for (String[] service : SERVICES) {
            // Comparing getClass().getName() means a subclass or any other class registered under
            // that service fails.
            assertEquals(service[1], app.webView.pluginManager.getPlugin(service[0]).getClass().getName());
        }
    }
}
