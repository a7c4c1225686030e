/*
 * Cordova plugin with two update flows. For "upgrade" it fetches a JSON release description,
 * compares the installed versionName with the published one, works out whether the update is
 * forced, and shows an UpgradeDialog. The dialog's button either enqueues the APK with
 * DownloadManager or, if that request is rejected, downloads it itself into the external cache
 * with a progress notification. A DownloadManager download is tied back to this plugin through the
 * id saved in SharedPreferences, which the completion receiver registered in initialize compares
 * before launching the installer. For "update" it checks a web resource package against a version
 * file, downloads and unzips it into the external files directory, then reloads the web view from
 * the extracted index.html or reports an error through the stored callback. Dialog changes
 * requested from background threads go through the handler.
 */
package com.calranex.cordova.version;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdVersion extends CordovaPlugin {
    public static final String ACTION_UPGRADE = "upgrade";
    public static final String ACTION_UPDATE = "update";

    /**
     * Codes returned by the background task in update and switched on in its onPostExecute; each
     * code other than UPDATE_RESULT_OK selects the error text sent through callbackContext.
     */
    private static final int UPDATE_RESULT_OK = 0;
    // 不确定
    private static final int UPDATE_RESULT_ERROR = 1;
    // 检测更新错误
    private static final int UPDATE_RESULT_ERROR_CHECK = 2;
    // 下载数据包错误
    private static final int UPDATE_RESULT_ERROR_DOWNLOAD = 3;
    // 解压下载数据包错误
    private static final int UPDATE_RESULT_ERROR_UNZIP = 4;

    public static final String TAG = "SdVersion";

    /**
     * Set only by the "update" action and read in update's onPostExecute; each new update call
     * replaces it, so errors go to the most recent caller.
     */
    private CallbackContext callbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The receiver is a field initializer, so it already exists here; it stays registered
        // until onDestroy and hears every DownloadManager completion, not only this plugin's.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        cordova.getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action=" + action);
        if (ACTION_UPGRADE.equals(action)) {
            upgrade(args);
            return true;
        } else if (ACTION_UPDATE.equals(action)) {
            this.callbackContext = callbackContext;
            update(args);
            return true;
        }
        return false;
    }

    /**
     * 销毁广播接收器
     */
    @Override
    public void onDestroy() {
        cordova.getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Runs the version check off the main thread and, in onPostExecute, shows the upgrade dialog
     * only when doInBackground returned true.
     */
    private void upgrade(JSONArray args) throws JSONException {
        final String url = args.getString(0);
        new AsyncTask<Void, Void, Boolean>() {
            // Filled in doInBackground and read in onPostExecute and the click listener; AsyncTask
            // makes the background writes visible to onPostExecute.
            String newVersion;
            boolean isForce;
            String downloadUrl;
            String content;
            String version;

            @Override
            protected Boolean doInBackground(Void... params) {
                HttpGet getMethod = new HttpGet(url);
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse response = httpClient.execute(getMethod);
                    // The status code is only logged; the body is parsed whatever the status, and
                    // a body that is not the expected JSON ends in JSONException and a false
                    // result.
                    int respCode = response.getStatusLine().getStatusCode();
                    Log.i(TAG, "resCode = " + respCode);
                    String result = EntityUtils.toString(response.getEntity(), "utf-8");
                    Log.i(TAG, "result = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Expected shape: an object whose "results" array holds, as its first element,
                    // version, apkUrl, isForce (1 means forced), releaseNotes and, when not
                    // forced, minVersion.
                    JSONArray jResult = jsonObject.getJSONArray("results");
                    JSONObject obj = jResult.getJSONObject(0);
                    newVersion = obj.getString("version");
                    downloadUrl = obj.getString("apkUrl");
                    isForce = obj.getInt("isForce") == 1;
                    content = obj.getString("releaseNotes");

                    PackageManager packageManager = cordova.getActivity().getPackageManager();
                    // 获取当前应用的版本信息
                    PackageInfo packInfo = packageManager.getPackageInfo(
                            cordova.getActivity().getPackageName(), 0);
                    version = packInfo.versionName;
                    // Only string equality is compared here, so any differing version string,
                    // higher or lower than the installed one, leads to the dialog; an equal one
                    // returns false.
                    if (!version.equals(newVersion)) {
                        if (isForce) {
                            return true;
                        }
                        // Both versions are packed as major*1,000,000 + minor*1,000 + patch, e.g.
                        // minVersion "2.3.14" gives 2,003,014 and installed "2.2.999" gives
                        // 2,002,999, which is lower, so isForce becomes true. Each string needs at
                        // least three dot-separated numeric parts; any further parts are ignored.
                        String minVersion = obj.getString("minVersion");
                        String[] v1 = minVersion.split("\\.");
                        long minV = 1000000 * Integer.valueOf(v1[0])
                                + 1000 * Integer.valueOf(v1[1])
                                + Integer.valueOf(v1[2]);
                        String[] v0 = version.split("\\.");
                        long v = 1000000 * Integer.valueOf(v0[0])
                                + 1000 * Integer.valueOf(v0[1])
                                + Integer.valueOf(v0[2]);
                        isForce = (v < minV);
                        return true;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Reached both when the versions match and after any caught failure; onPostExecute
                // then shows nothing.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // isForce, the published version and the release notes drive the dialog; its
                    // upgrade button starts the download below.
                    final UpgradeDialog dialog = new UpgradeDialog(cordova.getActivity(), isForce, newVersion, content);
                    dialog.setOnUpgradeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The file name is everything after the last slash of apkUrl, e.g.
                                // "files/app-1.2.apk" gives "app-1.2.apk"; it names both the
                                // DownloadManager destination and the fallback cache file.
                                String fileName = downloadUrl.substring(downloadUrl
                                        .lastIndexOf("/") + 1);
                                DownloadManager downloadManager = (DownloadManager) cordova.getActivity().getSystemService(
                                        Context.DOWNLOAD_SERVICE);
                                Uri uri = Uri.parse(downloadUrl);
                                DownloadManager.Request request = new DownloadManager.Request(uri);
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                        | DownloadManager.Request.NETWORK_WIFI);
                                request.setAllowedOverRoaming(false);
                                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                                // The MIME type comes from the URL's extension; for an unknown
                                // extension it is null.
                                String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
                                        .getFileExtensionFromUrl(downloadUrl));
                                request.setMimeType(mimeString);
                                // 设置通知
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                request.setVisibleInDownloadsUi(true);
                                //指定下载到SD卡的/download/目录下
                                request.setDestinationInExternalPublicDir("/download/", fileName);
                                PackageManager pm = cordova.getActivity().getPackageManager();
                                String appName = cordova.getActivity().getApplicationInfo().loadLabel(pm).toString();
                                request.setTitle(appName);
                                // The enqueued id is persisted so the completion receiver can
                                // recognise this download among all DownloadManager broadcasts;
                                // only the latest id is kept.
                                long id = downloadManager.enqueue(request);
                                //保存ID
                                saveDownloadId(cordova.getActivity(), id);
                                Toast.makeText(cordova.getActivity(), "正在下载...", Toast.LENGTH_LONG).show();
                            } catch (IllegalArgumentException e) {
                                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                                try {
                                    final File file = new File(cordova.getActivity().getExternalCacheDir(), fileName);
                                    // A non-empty file of the same name in the external cache is
                                    // taken as a finished earlier download and handed to the
                                    // installer at once; failed fallback downloads delete their
                                    // file, so a partial one is not left for this check.
                                    if(file.exists() && file.length() > 0){
                                        Uri apkUri = Uri.fromFile(file);
                                        Intent installIntent = new Intent(
                                                Intent.ACTION_VIEW);
                                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        installIntent.setDataAndType(apkUri,
                                                "application/vnd.android.package-archive");
                                        cordova.getActivity().startActivity(installIntent);
                                    } else {
                                        downloadInstall(file);
                                        Toast.makeText(cordova.getActivity(), "正在下载...", Toast.LENGTH_LONG).show();
                                    }
                                } catch (MalformedURLException e1) {
                                    e1.printStackTrace();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        // Streams apkUrl into the given file on a background thread, updating a
                        // custom notification as it goes, then opens the package installer on
                        // success or deletes the file and shows a toast on failure.
                        private void downloadInstall(final File file) throws IOException {
                            new AsyncTask<Void, Integer, Boolean>() {
                                // Written in doInBackground and read in onProgressUpdate; the
                                // values passed to publishProgress are not used.
                                private int downLoadFileSize;
                                private int fileSize;

                                private NotificationManager mNotificationManager = null;
                                private Notification mNotification;
                                @Override
                                protected void onPreExecute() {
                                    mNotificationManager = (NotificationManager) cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                    mNotification = new Notification();
                                    // Resources are looked up by name in the host app: drawable
                                    // "icon" and layout "dl_notification_view", whose views
                                    // content_view_text1 and content_view_progress are used in
                                    // onProgressUpdate; getIdentifier returns 0 for a missing
                                    // name.
                                    int iconRes = cordova.getActivity().getResources().getIdentifier("icon", "drawable", cordova.getActivity().getPackageName());
                                    mNotification.icon = iconRes;
                                    mNotification.tickerText = "开始下载";
                                    int contentView = cordova.getActivity().getResources().getIdentifier("dl_notification_view", "layout", cordova.getActivity().getPackageName());
                                    mNotification.contentView = new RemoteViews(cordova.getActivity().getPackageName(), contentView);
                                }

                                @Override
                                protected Boolean doInBackground(Void... arg0) {
                                    try {
                                        FileOutputStream fos = new FileOutputStream(file);
                                        URL myURL = new URL(downloadUrl);
                                        URLConnection conn = myURL.openConnection();
                                        conn.connect();
                                        InputStream is = conn.getInputStream();
                                        // getContentLength gives -1 when the server sends no
                                        // length; onProgressUpdate then shows 0%.
                                        fileSize = conn.getContentLength();
                                        byte[] buf = new byte[1024];
                                        int count = 0;
                                        int i = 0;
                                        while ((count = is.read(buf)) != -1) {
                                            fos.write(buf, 0, count);
                                            downLoadFileSize += count;
                                            i++;
                                            Log.e("i", " " + i);
                                            // Progress is published every 125 reads, so with a
                                            // 1024-byte buffer at most 128,000 bytes pass between
                                            // updates; the call after the loop makes the
                                            // notification end on the full count.
                                            if (i == 125) {
                                                i = 0;
                                                publishProgress(downLoadFileSize);
                                            }
                                        }
                                        publishProgress(downLoadFileSize);
                                        is.close();
                                        fos.flush();
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return false;
                                    }
                                    return true;
                                }

                                protected void onProgressUpdate(Integer... values) {
                                    // The long cast keeps the multiplication from overflowing int,
                                    // since 30,000,000 bytes times 100 would exceed int range.
                                    // Example: 512,000 of 2,048,000 bytes gives 25%.
                                    int progress = fileSize > 0 ? (int) ((long) downLoadFileSize * 100 / fileSize) : 0;
                                    int contentViewText = cordova.getActivity().getResources().getIdentifier("content_view_text1", "id", cordova.getActivity().getPackageName());
                                    int contentViewProgress = cordova.getActivity().getResources().getIdentifier("content_view_progress", "id", cordova.getActivity().getPackageName());
                                    mNotification.contentView.setTextViewText(contentViewText, progress + "%");
                                    mNotification.contentView.setProgressBar(contentViewProgress, fileSize, downLoadFileSize, false);
                                    // Notification id 0 is reused so each update replaces the same
                                    // notification.
                                    mNotificationManager.notify(0, mNotification);
                                    Log.e("size", "文件" + downLoadFileSize + ":" + fileSize + ":" + progress);
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    if (result) {
                                        Uri apkUri = Uri.fromFile(file);
                                        Intent installIntent = new Intent(
                                                Intent.ACTION_VIEW);
                                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        installIntent.setDataAndType(apkUri,
                                                "application/vnd.android.package-archive");
                                        cordova.getActivity().startActivity(installIntent);
                                    } else {
                                        // Deleting the partial file keeps the exists-and-non-empty
                                        // check in onClick from installing it on the next try.
                                        file.delete();
                                        Toast.makeText(cordova.getActivity(), "下载失败，请重试", Toast.LENGTH_LONG).show();
                                    }
                                }

                            }.execute();
                        }
                    });
                    dialog.showDialog();
                }
            }
        }.execute();
    }


    /**
     * Checks the resource package off the main thread, switches the UpdateDialog from its check
     * message to its download message when a download starts, and reports the outcome in
     * onPostExecute.
     */
    private void update(JSONArray args) throws JSONException {
        final String url = args.getString(0);
        final AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            UpdateDialog dialog;

            @Override
            protected void onPreExecute() {
                Context context = cordova.getActivity();
                // The dialog is created here, reached later from doInBackground through
                // showDownloadDialog, and closed in onPostExecute.
                dialog = new UpdateDialog(context);
                dialog.showCheckDialog();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    HttpGet getMethod = new HttpGet(url);

                    HttpClient httpClient = new DefaultHttpClient();

                    HttpParams httpParams = httpClient.getParams();
                    // Only the connect timeout is set, at 10 seconds; reading the response has no
                    // timeout set here.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
                    HttpResponse response = httpClient.execute(getMethod);
                    int respCode = response.getStatusLine().getStatusCode();
                    Log.i(TAG, "resCode = " + respCode);
                    String result = EntityUtils.toString(response.getEntity(), "utf-8");
                    Log.i(TAG, "result = " + result);
                    JSONObject obj = new JSONObject(result);
                    // Expected response: an object with minorVersion and dataUrl. The archive is
                    // saved as minorVersion plus ".zip", e.g. "1.4" becomes "1.4.zip", in the same
                    // directory it is extracted into.
                    String newVersion = obj.getString("minorVersion");
                    String dataUrl = obj.getString("dataUrl");
                    String dataName = newVersion + ".zip";
                    File dir = cordova.getActivity().getExternalFilesDir("/");
                    // The file "v" holds the current resource version as text, decoded with the
                    // platform default charset; an IOException while reading it ends in
                    // UPDATE_RESULT_ERROR_CHECK.
                    File v = new File(dir, "v");
                    if (v != null && v.exists()) {
                        FileInputStream fis = new FileInputStream(v);
                        byte[] buf = new byte[fis.available()];
                        fis.read(buf);
                        fis.close();
                        String version = new String(buf);
                        // When the stored version differs, it is appended to dataUrl before
                        // downloading, e.g. a dataUrl ending in "/data/" with stored "1.3"
                        // requests ".../data/1.3"; when it matches, nothing is downloaded and the
                        // result is UPDATE_RESULT_OK.
                        if (!newVersion.equals(version)) {
                            // Goes through the handler because this runs on the background thread.
                            showDownloadDialog(dialog);
                            dataUrl += version;
                            if (!downloadData(dataUrl, dir, dataName)) {
                                return UPDATE_RESULT_ERROR_DOWNLOAD;
                            }
                            if (!unzipFile(new File(dir, dataName), dir.getPath())) {
                                return UPDATE_RESULT_ERROR_UNZIP;
                            }
                        }
                    } else {
                        showDownloadDialog(dialog);
                        if (!downloadData(dataUrl, dir, dataName)) {
                            return UPDATE_RESULT_ERROR_DOWNLOAD;
                        }
                        if (!unzipFile(new File(dir, dataName), dir.getPath())) {
                            return UPDATE_RESULT_ERROR_UNZIP;
                        }
                    }
                    return UPDATE_RESULT_OK;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Network and JSON failures from the check land here; download and unzip failures
                // are caught inside downloadData and unzipFile and return their own codes above.
                return UPDATE_RESULT_ERROR_CHECK;
            }


            @Override
            protected void onPostExecute(Integer result) {
                // dismiss closes whichever of the two dialogs is showing.
                dialog.dismiss();
                switch (result) {
                    case UPDATE_RESULT_OK:
                        // Entries under app/ in the archive are expected here. If index.html is
                        // absent nothing is loaded and the callback is not called; on success the
                        // callback is not called either, and the web view navigates to the
                        // extracted page instead.
                        File dir = cordova.getActivity().getExternalFilesDir("app");
                        File html = new File(dir, "index.html");
                        if (html.exists()) {
                            CordovaActivity activity = (CordovaActivity) cordova.getActivity();
                            activity.loadUrl("file:///" + html.getAbsolutePath(), 0);
                        }
                        break;
                    case UPDATE_RESULT_ERROR_CHECK:
                        callbackContext.error("检测资源更新失败，请重试");
                        break;
                    case UPDATE_RESULT_ERROR_DOWNLOAD:
                        callbackContext.error("下载数据包异常，请重试");
                        break;
                    case UPDATE_RESULT_ERROR_UNZIP:
                        callbackContext.error("解压数据包异常，请重试");
                        break;
                    default:
                        callbackContext.error("未知异常，请重试");
                        break;
                }
            }
        };
        // Cordova calls execute on the JS bridge thread; the dialogs are shown from the main thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }


    /**
     * Opens the package installer for a file path. setDataAndType replaces the type and data set
     * just before it, since setData and setType each clear the other. A missing installer activity
     * is reported with a toast.
     */
    protected void installApk(Context context, String filename) {
        try {
            File file = new File(filename);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("application/vnd.android.package-archive");
            intent.setData(Uri.fromFile(file));
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(cordova.getActivity(), "未检测到安装程序", Toast.LENGTH_LONG).show();
        }
    }

    //保存下载ID
    private void saveDownloadId(Context context, long id) {
        // Stored in the private preferences file "t" under "downloadId"; commit writes
        // synchronously, and each call overwrites the previous id.
        SharedPreferences mySharedPreferences = context.getSharedPreferences("t",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putLong("downloadId", id);
        editor.commit();
    }

    //获取下载ID
    private long getDownloadId(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("t",
                Context.MODE_PRIVATE);
        // Returns 0 when no id has been saved.
        return mySharedPreferences.getLong("downloadId", 0);
    }

    //广播接收器
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
                    -1);
            long id = getDownloadId(context);
            if (downId == id) {

                DownloadManager.Query query = new DownloadManager.Query();
                DownloadManager download = (DownloadManager) context.getSystemService(
                        Context.DOWNLOAD_SERVICE);
                query.setFilterById(downId);
                Cursor c = download.query(query);
                if (c.moveToFirst()) {
                    String fileName = c.getString(
                            c.getColumnIndex("local_filename"));
                    if (fileName != null) {
                        installApk(context, fileName);
                    }
                }
                c.close();
            }
        }
    };

    /**
     * Writes the response body to dir/dataName and returns true only when at least one byte
     * arrived; an empty body returns false without creating the file. HttpURLConnection throws
     * IOException from getInputStream for error statuses, so those return false too, as do
     * malformed URLs.
     */
    private boolean downloadData(String dataUrl, File dir, String dataName) {
        URL url;
        try {
            url = new URL(dataUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int len = is.read(buffer);
            if (len != -1) {
                FileOutputStream fos = new FileOutputStream(new File(dir, dataName));
                do {
                    fos.write(buffer, 0, len);
                } while ((len = is.read(buffer)) != -1);
                is.close();
                fos.flush();
                fos.close();
                return true;
            }
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解压zip到指定的路径
     *
     * @param zipFile ZIP文件
     * @param folderPath 要解压缩路径
     */
    public boolean unzipFile(File zipFile, String folderPath) {
        // Returns true once every entry has been handled and false on any ZipException or
        // IOException, which can leave earlier entries already written; existing files of the same
        // name are overwritten.
        try {
            ZipFile zfile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> zList = zfile.entries();
            ZipEntry ze = null;
            byte[] buf = new byte[1024];
            // The trailing separator makes the prefix test exact: with root /data/res/, an entry
            // resolving to /data/res2/x fails it, as do names using ".." to climb out; such
            // entries are skipped silently.
            String rootPath = new File(folderPath).getCanonicalPath() + File.separator;
            while (zList.hasMoreElements()) {
                ze = zList.nextElement();
                Log.d("unzipFile", "ze.getName() = " + ze.getName());
                // 跳过会解压到目标路径之外的条目
                if (!new File(folderPath + "/" + ze.getName()).getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    String dirstr = folderPath + "/" + ze.getName();
                    Log.d("unzipFile", "dir = " + dirstr);
                    File f = new File(dirstr);
                    f.mkdirs();
                } else {
                    File file = new File(folderPath + "/" + ze.getName());
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    InputStream is = new BufferedInputStream(
                            zfile.getInputStream(ze));
                    OutputStream os = new BufferedOutputStream(
                            new FileOutputStream(file));
                    int readLen = 0;
                    // app/index.html is buffered whole so its reference to ../cordova.js can be
                    // pointed at the copy bundled in the APK assets. replaceAll treats the pattern
                    // as a regular expression, so each "." matches any character.
                    if (ze.getName().equals("app/index.html")) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        while ((readLen = is.read(buf, 0, 1024)) != -1) {
                            baos.write(buf, 0, readLen);
                        }
                        baos.close();
                        String indexContent = baos.toString("UTF-8");
                        byte[] ob = indexContent.replaceAll("../cordova.js", "file:///android_asset/www/cordova.js").getBytes("UTF-8");
                        os.write(ob);
                    } else {
                        while ((readLen = is.read(buf, 0, 1024)) != -1) {
                            os.write(buf, 0, readLen);
                        }
                    }

                    is.close();
                    os.close();
                }
            }
            zfile.close();
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * new Handler() binds to the Looper of the thread constructing the plugin, and messages are
     * handled on that thread; showDownloadDialog relies on this to show dialogs from
     * doInBackground.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            UpdateDialog dialog = (UpdateDialog) msg.obj;
            dialog.showDownloadDialog();
        }
    };

    /**
     * Each message carries the dialog in obj; the handler casts it back and shows the download
     * dialog.
     */
    private void showDownloadDialog(UpdateDialog dialog) {
        Message msg = new Message();
        msg.obj = dialog;
        handler.sendMessage(msg);
    }

}
