/*
 * Tests the SdHttpCache plug-in against a local TestServer and counts hits to tell a network fetch
 * from a cache answer. Each call passes a URL and a freshness limit in seconds. getJson, getPath
 * and getContent share one cached copy per URL, so a fetch made by one action serves the others.
 */
package com.calranex.cordova.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calranex.smc.cmmy.yunju.App;
import com.calranex.smc.cmmy.yunju.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SdHttpCacheTest {
    private static App.Answer call(App app, String action, String url, long seconds) throws Exception {
        return app.answer(app.exec("SdHttpCache", action, "[\"" + url + "\", " + seconds + "]"));
    }

    @Test
    public void fetchesOnceThenAnswersFromTheCacheWhileFresh() throws Exception {
        try (TestServer server = new TestServer()) {
            App app = App.start();
            // The body wraps an object in a call; getJson answers the object inside the
            // parentheses.
            String url = server.put("/news.js", "showNews({\"title\":\"新年\",\"count\":2})");

            App.Answer answer = call(app, "getJson", url, 60);
            assertTrue(answer.ok);
            assertEquals("新年", new JSONObject(answer.payload).getString("title"));
            assertEquals(2, new JSONObject(call(app, "getJson", url, 60).payload).getInt("count"));
            // Two getJson calls cause one hit, so the second was answered from the cache.
            assertEquals(1, server.hits("/news.js"));

            String path = call(app, "getPath", url, 60).payload;
            assertTrue(path.startsWith("file:///"));
            assertEquals("showNews({\"title\":\"新年\",\"count\":2})",
                    new String(Files.readAllBytes(new File(path.substring(7)).toPath()), StandardCharsets.UTF_8));
            assertEquals("showNews({\"title\":\"新年\",\"count\":2})", call(app, "getContent", url, 60).payload);
            // getPath and getContent read the copy fetched by getJson, so the count stays at 1.
            assertEquals(1, server.hits("/news.js"));
        }
    }

    @Test
    public void fetchesAgainWhenStaleAndRefusesOverAMonth() throws Exception {
        try (TestServer server = new TestServer()) {
            App app = App.start();
            String url = server.put("/page.txt", "first");
            assertEquals("first", call(app, "getContent", url, 10).payload);

            File cached = new File(call(app, "getPath", url, 10).payload.substring(7));
            // The file is backdated 20 s, past the 10 s limit, so the next call must fetch again
            // and see the new body.
            cached.setLastModified(System.currentTimeMillis() - 20_000);
            server.put("/page.txt", "second");
            assertEquals("second", call(app, "getContent", url, 10).payload);
            assertEquals(2, server.hits("/page.txt"));

            // 60·60·24·30 = 2,592,000 s is 30 days; one second more is refused.
            App.Answer refused = call(app, "getContent", url, 60L * 60 * 24 * 30 + 1);
            assertFalse(refused.ok);
            assertEquals("超过缓存上限时间（一个月）", refused.payload);

            String missing = server.url("/missing.png");
            // For a URL the server cannot serve, getPath answers the URL itself, while getJson
            // answers an error.
            assertEquals(missing, call(app, "getPath", missing, 10).payload);
            assertFalse(call(app, "getJson", missing, 10).ok);
        }
    }

    @Test
    public void plainJsonOrACutDownloadAnswersAnError() throws Exception {
        try (TestServer server = new TestServer()) {
            App app = App.start();
            String url = server.put("/plain.json", "{\"title\":\"新年\"}");
            // Plain JSON without the wrapping call is an error, yet the body is still cached: the
            // second call makes no new hit.
            assertEquals("error 非法json格式数据", call(app, "getJson", url, 60).toString());
            assertEquals("error 非法json格式数据", call(app, "getJson", url, 60).toString());
            assertEquals(1, server.hits("/plain.json"));

            // missingBytes of 10 makes this download come up short, which answers an error. The
            // second hit shows that the cut body was not kept.
            server.missingBytes = 10;
            url = server.put("/cut.txt", "first half");
            assertEquals("error 请求失败", call(app, "getContent", url, 60).toString());
            server.missingBytes = 0;
            assertEquals("first half", call(app, "getContent", url, 60).payload);
            assertEquals(2, server.hits("/cut.txt"));
        }
    }
}
