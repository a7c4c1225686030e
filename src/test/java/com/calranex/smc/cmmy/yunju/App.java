package com.calranex.smc.cmmy.yunju;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Test helper: the app as Android starts it, and the page's side of Cordova's JS bridge. exec()
 * sends a call as cordova.exec does; answer() waits for what the bridge hands back for it.
 */
public final class App {
    public static final String START_PAGE = "file:///android_asset/www/index.html";

    /** What the bridge hands back for one call: success or error, and the payload as the page reads it. */
    public static final class Answer {
        public final boolean ok;
        public final String payload;

        Answer(boolean ok, String payload) {
            this.ok = ok;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return (ok ? "success " : "error ") + payload;
        }
    }

    public final MainActivity activity;
    public final CordovaWebView webView;
    private final Object bridge;
    private final int secret;
    private final Map<String, Answer> answers = new HashMap<>();
    private int nextCallbackId = 1;

    private App(MainActivity activity) throws Exception {
        this.activity = activity;
        webView = (CordovaWebView) activity.findViewById(100);
        ShadowWebView shadow = shadowOf((WebView) webView);
        bridge = shadow.getJavascriptInterface("_cordovaNative");
        // cordova.js starts the bridge with a gap_init prompt, which answers the bridge secret.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadow.getWebChromeClient().onJsPrompt(webView, START_PAGE, "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    public static App start() throws Exception {
        // On Android the first WebView lets CookieSyncManager.getInstance() answer; Robolectric
        // wants createInstance for that.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        return new App(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    public String lastLoadedUrl() {
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    /** Sends service.action(args) through the bridge and answers its callback id. */
    public String exec(String service, String action, String argsJson) throws Exception {
        String callbackId = service + nextCallbackId++;
        collect(call("exec", secret, service, action, callbackId, argsJson));
        return callbackId;
    }

    /** Sends the call as exec does, from a thread of its own as Cordova's JS bridge thread is. */
    public String execOnBridge(String service, String action, String argsJson) throws Exception {
        FutureTask<String> call = new FutureTask<>(() -> exec(service, action, argsJson));
        new Thread(call, "JavaBridge").start();
        return call.get();
    }

    /** Waits up to ten seconds for the answer to the call, running the main looper meanwhile. */
    public Answer answer(String callbackId) throws Exception {
        for (int i = 0; i < 500 && !answers.containsKey(callbackId); i++) {
            idle();
            collect(call("retrieveJsMessages", secret, false));
            if (!answers.containsKey(callbackId)) {
                Thread.sleep(20);
            }
        }
        return answers.remove(callbackId);
    }

    /** The answer already handed back, without waiting; null when there is none. */
    public Answer answerNow(String callbackId) throws Exception {
        idle();
        collect(call("retrieveJsMessages", secret, false));
        return answers.remove(callbackId);
    }

    /** Calls a method of the bridge object as the page's JavaScript does. */
    private String call(String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return (String) method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen that a plug-in started for a result, as Android would. */
    public <T extends Activity> T opened(Class<T> type) {
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null || !started.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getName());
        }
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands a finished screen's result back to the plug-in that started it. */
    public void returnFrom(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        if (!screen.isFinishing()) {
            throw new AssertionError("screen not finished");
        }
        shadowOf(activity).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Writes text in the encoding of the payment plug-ins' arguments, by their own table read backwards. */
    @SuppressWarnings("unchecked")
    public static String encode(String text) throws Exception {
        Field field = Class.forName("com.calranex.cordova.alipay.SdAlipay").getDeclaredField("decodeMap");
        field.setAccessible(true);
        Map<String, Integer> table = new HashMap<>();
        for (Map.Entry<Integer, String> entry : ((Map<Integer, String>) field.get(null)).entrySet()) {
            table.put(entry.getValue(), entry.getKey());
        }
        StringBuilder encoded = new StringBuilder();
        for (char c : text.toCharArray()) {
            encoded.append((char) (int) table.get(String.valueOf(c)));
        }
        return encoded.toString();
    }

    /** The first view of the type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    /** The first view of the type under root whose text is text (any text when null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Decodes Cordova's polling encoding: "length message" pieces, results as S|F, keep, status, id, payload. */
    private void collect(String encoded) {
        int at = 0;
        while (encoded != null && at < encoded.length()) {
            int space = encoded.indexOf(' ', at);
            int length = Integer.parseInt(encoded.substring(at, space));
            String message = encoded.substring(space + 1, space + 1 + length);
            at = space + 1 + length;
            char kind = message.charAt(0);
            if (kind != 'S' && kind != 'F') {
                continue;
            }
            int idStart = message.indexOf(' ') + 1;
            int idEnd = message.indexOf(' ', idStart);
            String payload = message.substring(idEnd + 1);
            if (payload.startsWith("s")) {
                payload = payload.substring(1);
            } else if (payload.startsWith("n")) {
                payload = payload.substring(1);
            }
            answers.put(message.substring(idStart, idEnd), new Answer(kind == 'S', payload));
        }
    }
}
