/*
 * Caches HTTP GET responses as files named by the MD5 hex of the URL in the app's external
 * "HttpCache" directory and hands them to the Cordova web layer. execute takes a URL and a maximum
 * age in seconds, and rejects ages above thirty days. For each of the three actions it checks
 * whether the cache file exists and is young enough. A fresh file is answered at once. Otherwise
 * an AsyncTask fetches the URL with the WebView's cookies attached, writes the body to the cache
 * file, copies the response cookies back to the WebView, and answers from the stored file. The
 * actions differ only in the answer they give: a JSON object unwrapped from its parentheses, a
 * file URI, or the raw text.
 */
package com.calranex.cordova.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求缓存插件
 * 主要目的是为缓存网络请求返回的数据，减少无用的http请求
 * 缓存的主要实现原理是将网络请求的结果保存到外部存储的缓存文件中，缓存有效时直接读取本地数据，
 * 缓存不存在或已过期时使用异步任务请求网络并更新本地缓存文件。
 * 已经实现方式：
 *      1. getJson 返回本地json文件, 去掉回调函数包裹后以json对象类型返回
 *      2. getPath 返回本地文件, 以URI格式返回该文件的URL路径
 *      3. getContent 返回本地文件, 以字符串格式返回该文件全部内容
 */
public class SdHttpCache extends CordovaPlugin {

    public static final String TAG = "SdHttpCache";
    /** 获取json数据 */
    public static final String ACTION_GET_JSON = "getJson";
    /** 获取本地文件路径 */
    public static final String ACTION_GET_PATH = "getPath";
    /** 获取本地文件内容 */
    public static final String ACTION_GET_CONTENT = "getContent";

    /**
     * 最长缓存时间为一个月（单位：秒）
     * 超过上限的请求直接返回错误
     */
    private static final long CACHE_TIME_LIMIT = 60*60*24*30;

    /** 构造函数 */
    public SdHttpCache() {
    }

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Expects args[0] as the URL and args[1] as the age limit. A missing or non-numeric argument
     * throws JSONException out of execute. It returns true for any action, including one matching
     * none of the three names, which then gets no callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action=" + action);
        String url = args.getString(0); // 第一个参数是文件链接
        long cacheTime = args.getLong(1); // 第二个参数是该文件的有效缓存时间（秒）
        // The limit is 60*60*24*30 = 2592000 seconds, so 2592001 is refused. Zero and negative
        // values pass this check.
        if (cacheTime > CACHE_TIME_LIMIT) {
            callbackContext.error("超过缓存上限时间（一个月）");
        } else {
            // The same URL always maps to the same 32-character file name, so all three actions
            // share one cache file per URL.
            final String key = stringToMD5(url); // 存储文件名称
            final CallbackContext callback = callbackContext;
            if (SdHttpCache.ACTION_GET_JSON.equals(action)) {
                File cacheFile = new File(cacheDir(), key);
                //  当文件不存在或者超过了有效期就重新获取文件
                if (cacheFile.exists() && ((System.currentTimeMillis() - cacheFile.lastModified()) / 1000) <= cacheTime) {
                    try {
                        String content = getData(key);
                        // Strips a callback wrapper: for cb({"a":1}) begIndex is 3 and endIndex is
                        // the last ')', leaving {"a":1}. Plain {"a":1} has no ')', so endIndex is
                        // -1 and substring throws, which is reported as invalid JSON.
                        int begIndex = content.indexOf("(") + 1;
                        int endIndex = content.lastIndexOf(")");
                        String jsoncontent = content.substring(begIndex, endIndex);
                        JSONObject jsonobj = new JSONObject(jsoncontent);
                        callback.success(jsonobj);
                    } catch (IOException e) {
                        callback.error("请求失败");
                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        callback.error("非法json格式数据");
                    }
                } else {
                    // The network fetch and file write run on an AsyncTask worker thread, and the
                    // callback is answered from that thread.
                    new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... params) {
                            try {
                                String url = params[0];
                                String key = stringToMD5(url);
                                DefaultHttpClient httpClient = new DefaultHttpClient();
                                // Cookies must be added before execute so the request carries the
                                // WebView session for this host.
                                addCookie(httpClient, url);
                                // Limits only the connection phase to 10000 ms; reading the body
                                // is not bounded here.
                                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                                HttpGet method = new HttpGet(url);
                                HttpResponse res = httpClient.execute(method);

                                // Only status 200 counts as success. Every other code, including
                                // redirects left unfollowed and 304, reports failure and leaves
                                // the cache file untouched.
                                if (res.getStatusLine().getStatusCode() == 200) {
                                    saveCookie(httpClient.getCookieStore());
                                    InputStream is = res.getEntity().getContent();
                                    // The body is written to disk and then read back, so the
                                    // answer matches the stored bytes. If the write fails,
                                    // saveData deletes the file, getData throws
                                    // FileNotFoundException, and the request is reported as
                                    // failed.
                                    saveData(key, is);

                                    String content = getData(key);
                                    int begIndex = content.indexOf("(") + 1;
                                    int endIndex = content.lastIndexOf(")");
                                    String value = content.substring(begIndex, endIndex);
                                    JSONObject jsonobj = new JSONObject(value);
                                    callback.success(jsonobj);
                                } else {
                                    callback.error("请求失败");
                                }
                            } catch (IOException e) {
                                callback.error("请求失败");
                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                callback.error("非法json格式数据");
                            }
                            return null;
                        }
                    }.execute(url, key);
                }
            } else if (SdHttpCache.ACTION_GET_PATH.equals(action)) {
                File cacheFile = new File(cacheDir(), key);
                if (cacheFile.exists() && ((System.currentTimeMillis() - cacheFile.lastModified()) / 1000) <= cacheTime) {
                    // Answers with a file URL built from the cache file's path, with no network
                    // access.
                    callback.success("file:///" + cacheFile.getPath());
                } else {
                    new AsyncTask<String, Void, Void>(){
                        @Override
                        protected Void doInBackground(String... params) {
                            String url = params[0];
                            String key = stringToMD5(url);
                            try {
                                DefaultHttpClient httpClient = new DefaultHttpClient();
                                addCookie(httpClient, url);
                                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                                HttpGet method = new HttpGet(url);
                                HttpResponse res = httpClient.execute(method);

                                if (res.getStatusLine().getStatusCode() == 200) {
                                    saveCookie(httpClient.getCookieStore());
                                    InputStream is = res.getEntity().getContent();
                                    // getPath never calls error. A failed write, a non-200 status,
                                    // or any IOException or IllegalStateException answers with the
                                    // original URL, so the page can still load the resource
                                    // remotely.
                                    if (saveData(key, is)) {
                                        File cacheFile = new File(cacheDir(), key);
                                        callback.success("file:///" + cacheFile.getPath());
                                    } else {
                                        callback.success(url);
                                    }
                                } else {
                                    callback.success(url);
                                }
                            } catch (IOException | IllegalStateException e) {
                                callback.success(url);
                            }
                            return null;
                        }
                    }.execute(url, key);
                }
            } else if (SdHttpCache.ACTION_GET_CONTENT.equals(action)) {
                File cacheFile = new File(cacheDir(), key);
                if (cacheFile.exists() && ((System.currentTimeMillis() - cacheFile.lastModified()) / 1000) <= cacheTime) {
                    try {
                        String content = getData(key);
                        // Returns the whole cached file as text, without parsing it.
                        callback.success(content);
                    } catch (IOException e) {
                        callback.error("请求失败");
                    }
                } else {
                    new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... params) {
                            try {
                                String url = params[0];
                                String key = stringToMD5(url);
                                DefaultHttpClient httpClient = new DefaultHttpClient();
                                addCookie(httpClient, url);
                                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                                HttpGet method = new HttpGet(url);
                                HttpResponse res = httpClient.execute(method);
                                if (res.getStatusLine().getStatusCode() == 200) {
                                    saveCookie(httpClient.getCookieStore());
                                    InputStream is = res.getEntity().getContent();
                                    saveData(key, is);
                                    String content = getData(key);
                                    callback.success(content);
                                } else {
                                    callback.error("请求失败");
                                }
                            } catch (IOException e) {
                                callback.error("请求失败");
                            }
                            return null;
                        }
                    }.execute(url, key);
                }
            }
        }
        return true;
    }

    /**
     * Returns the value stored under "Cookie" in the activity's private preferences, or null when
     * none is stored.
     */
    protected String getCookie() {
        return cordova.getActivity()
                .getPreferences(Context.MODE_PRIVATE)
                .getString("Cookie", null);
    }

    /** 将WebView中该域名的cookie带入HttpClient */
    protected void addCookie(DefaultHttpClient httpClient, String url) {
        // Only the host is passed to CookieManager. A URL without a host yields a null domain.
        Uri uri = Uri.parse(url);
        String domain = uri.getHost();
        String cookieStr = null;
        // A NullPointerException from the cookie lookup is logged and treated as having no
        // cookies.
        try {
            cookieStr = CookieManager.getInstance().getCookie(domain);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (cookieStr != null) {
            // For "a=1;b=x=y" the limit of 2 keeps later '=' inside the value, giving a→"1" and
            // b→"x=y". A part with no '=' gets an empty value.
            for (String set : cookieStr.split(";")) {
                String[] keyValue = set.split("=", 2);
                String name = keyValue[0];
                String value = "";
                if (keyValue.length > 1) {
                    value = keyValue[1];
                }
                BasicClientCookie baseCookie = new BasicClientCookie(name, value);
                // Scoping each cookie to the request host lets the client store send it with this
                // request.
                baseCookie.setDomain(domain);
                httpClient.getCookieStore().addCookie(baseCookie);
            }

        }
    }

    /** 将HttpClient返回的cookie同步回WebView */
    protected void saveCookie(CookieStore cookieStore) {
        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Only name, value and domain are carried back. Path, expiry and secure flags are
                // not included in the string.
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; " + "domain=" + cookie.getDomain();
                CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString);
            }
        }
        // Asks CookieSyncManager to persist the WebView cookie state after the new cookies are
        // set.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Produces 32 lowercase hex characters, or null if MD5 or UTF-8 is unavailable.
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xFF turns a byte of -1 into 255, giving "ff". Values below 16 get a
            // leading zero, so 0x0A becomes "0a" and every byte yields two characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    private File cacheDir() {
        // Uses the app-specific external files directory. The directory is created on first use,
        // before any cache file is opened in it.
        File cacheDir = this.cordova.getActivity().getExternalFilesDir("HttpCache");
        if (!cacheDir.exists()) { // 第一次保存文件缓存文件夹不存在
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /** 保存数据，失败时删除未写完的缓存文件 */
    private boolean saveData(String key, InputStream is) throws IOException {
        boolean result = false;
        File cacheFile = new File(cacheDir(), key);
        // Opening the FileOutputStream truncates any older copy and updates lastModified, which
        // restarts the file's age for the freshness checks.
        try (InputStream in = is; FileOutputStream fos = new FileOutputStream(cacheFile)) {
            byte[] buffer = new byte[1024];
            int len;
            while((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            result = true;
        } catch (IOException e) {
            cacheFile.delete();
        }

        return result;
    }

    /** 读取数据 */
    private String getData(String key) throws IOException {
        // Reads the entire file into memory. A missing file raises FileNotFoundException to the
        // caller.
        File cacheFile = new File(cacheDir(), key);
        FileInputStream is = new FileInputStream(cacheFile);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        baos.flush();
        baos.close();

        // Decodes with the platform default charset, not the UTF-8 used for hashing.
        return new String(baos.toByteArray());
    }
}
