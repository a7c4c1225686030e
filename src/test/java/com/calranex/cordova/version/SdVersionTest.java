/*
 * Runs SdVersion's upgrade and update actions against a local TestServer. For upgrade, a release
 * JSON is served, the test waits for the upgrade dialog and clicks it, then checks the
 * DownloadManager request, the install intent on completion, the forcing rules and the fallback
 * download when the URL is a file URI. For update, a zip of web content is served; the test checks
 * that it is unpacked into external files, that cordova.js references are rewritten, that an entry
 * pointing outside the folder is not written and that the page is reloaded. It also checks that
 * the stored version is sent with the next download.
 */
package com.calranex.cordova.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Button;
import android.widget.TextView;

import com.calranex.smc.cmmy.yunju.App;
import com.calranex.smc.cmmy.yunju.R;
import com.calranex.smc.cmmy.yunju.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdVersionTest {
    /**
     * Builds a single-result release answer; isForce goes in as a number, while version and
     * minVersion are strings.
     */
    private static String release(String version, int isForce, String minVersion, String apkUrl) {
        return "{\"results\":[{\"version\":\"" + version + "\",\"apkUrl\":\"" + apkUrl + "\",\"isForce\":" + isForce
                + ",\"releaseNotes\":\"修复了已知问题\",\"minVersion\":\"" + minVersion + "\"}]}";
    }

    /** The upgrade dialog opened for the answer, or null when none opens. */
    private static Dialog upgrade(App app, TestServer server, String answer) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        app.exec("SdVersion", "upgrade", "[\"" + server.put("/version", answer) + "\"]");
        // A new dialog is detected by reference: polling runs up to about five seconds until the
        // latest dialog differs from the one seen before the call.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(20);
            App.idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : dialog;
    }

    @Test
    public void upgradeDownloadsTheApkAndInstallsItOnCompletion() throws Exception {
        try (TestServer server = new TestServer()) {
            App app = App.start();
            Dialog dialog = upgrade(app, server, release("1.1.0", 0, "1.0.0", server.url("/yunju-1.1.0.apk")));
            assertNotNull(App.find(dialog.getWindow().getDecorView(), TextView.class, "发现新版本1.1.0"));
            // Robolectric checks the download folder as SDK 29 and later do for apps without legacy
            // storage; this app targets SDK 22, which keeps it, so the click runs as on SDK 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            try {
                App.find(dialog.getWindow().getDecorView(), Button.class, "立即更新").performClick();
            } finally {
                // Set back to 35 in finally, so later code sees it even if the click throws.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            }
            assertFalse(dialog.isShowing());

            DownloadManager downloads = (DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // The plug-in keeps the download id in preferences "t" under "downloadId"; the default
            // of 0 finds no request.
            long id = app.activity.getSharedPreferences("t", 0).getLong("downloadId", 0);
            DownloadManager.Request request = shadowOf(downloads).getRequest(id);
            assertEquals(server.url("/yunju-1.1.0.apk"), shadowOf(request).getUri().toString());

            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            // Android hands a receiver registered by an Activity that Activity as its context.
            ((SdVersion) app.webView.pluginManager.getPlugin("SdVersion")).receiver.onReceive(app.activity, complete);
            // Completion must start a view intent typed as an Android package archive.
            Intent install = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void upgradeIsForcedWhenSaidOrWhenTheAppIsTooOld() throws Exception {
        try (TestServer server = new TestServer()) {
            App app = App.start();
            String apk = server.url("/a.apk");
            // isForce 0 with a minVersion of 0.9.0 gives an optional dialog whose later button
            // stays.
            assertNotNull(App.find(upgrade(app, server, release("1.1.0", 0, "0.9.0", apk)).getWindow().getDecorView(), Button.class, "稍后再说"));
            // isForce 1 makes the dialog offer exit instead.
            assertNotNull(App.find(upgrade(app, server, release("1.1.0", 1, "0.9.0", apk)).getWindow().getDecorView(), Button.class, "退出"));
            // A minVersion of 1.0.1 forces the upgrade even with isForce 0.
            assertNotNull(App.find(upgrade(app, server, release("1.1.0", 0, "1.0.1", apk)).getWindow().getDecorView(), Button.class, "退出"));
            // A minVersion of 0.11.0 is not forcing, so the dialog stays optional.
            assertNotNull(App.find(upgrade(app, server, release("1.1.0", 0, "0.11.0", apk)).getWindow().getDecorView(), Button.class, "稍后再说"));
            // A release of 1.0.0 opens no dialog, even when forced.
            assertNull(upgrade(app, server, release("1.0.0", 1, "1.0.0", apk)));
        }
    }

    @Test
    public void refusedByDownloadManagerTheApkIsFetchedByThePlugin() throws Exception {
        // A 3000-byte file served by a file URI, which the test name says DownloadManager refuses,
        // so the plug-in fetches it itself.
        File apk = File.createTempFile("yunju", ".apk");
        Files.write(apk.toPath(), new byte[3000]);
        try (TestServer server = new TestServer()) {
            App app = App.start();
            Dialog dialog = upgrade(app, server, release("1.1.0", 0, "1.0.0", apk.toURI().toString()));
            App.find(dialog.getWindow().getDecorView(), Button.class, "立即更新").performClick();
            Intent install = null;
            // Polls up to about five seconds for the install intent, idling the main looper so the
            // plug-in's posted work runs.
            for (int i = 0; i < 250 && install == null; i++) {
                Thread.sleep(20);
                App.idle();
                install = shadowOf(app.activity).getNextStartedActivity();
            }
            File copy = new File(app.activity.getExternalCacheDir(), apk.getName());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(copy.getPath(), install.getData().getPath());
            // The copy in the external cache keeps the source's name and all 3000 bytes.
            assertEquals(3000, copy.length());
            NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The first notification must use the plug-in's custom download layout.
            assertEquals(R.layout.dl_notification_view, shadowOf(notifications).getNotification(0).contentView.getLayoutId());
        }
    }

    /**
     * Arguments alternate entry name and UTF-8 text; an odd count throws when the last name has no
     * text.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static App.Answer update(App app, TestServer server, String minorVersion) throws Exception {
        // The dataUrl ends in "?from=" so the plug-in can append the stored version, which the
        // server reports in lastQuery.
        String url = server.put("/update", "{\"minorVersion\":\"" + minorVersion + "\",\"dataUrl\":\"" + server.url("/data.zip?from=") + "\"}");
        String page = app.lastLoadedUrl();
        // Sent from a separate thread as the JavaScript bridge would, because the call blocks
        // while it downloads.
        String id = app.execOnBridge("SdVersion", "update", "[\"" + url + "\"]");
        // Stops when the loaded page changes, returning null, or when an answer arrives, returning
        // it; after about five seconds it also returns null.
        for (int i = 0; i < 250 && page.equals(app.lastLoadedUrl()); i++) {
            App.Answer answer = app.answerNow(id);
            if (answer != null) {
                return answer;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void updateUnpacksTheWebContentAndLoadsIt() throws Exception {
        try (TestServer server = new TestServer()) {
            App app = App.start();
            // The body comes well after the headers; the download must wait for it.
            server.bodyDelayMillis = 300;
            // The entries are a page that loads ../cordova.js, a file "v" holding 2, and one named
            // ../outside.txt that would land outside the folder.
            server.put("/data.zip", zip("app/index.html", "<script src=\"../cordova.js\"></script>", "v", "2",
                    "../outside.txt", "escaped"));
            // null here means the page was reloaded instead of an error being answered.
            assertNull(update(app, server, "2"));
            File dir = app.activity.getExternalFilesDir("/");
            File page = new File(dir, "app/index.html");
            assertEquals("<script src=\"file:///android_asset/www/cordova.js\"></script>",
                    new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
            assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
            // The loaded URL must point at the unpacked index.html, with both sides compared as
            // canonical files.
            assertEquals(page.getCanonicalFile(), new File(URI.create(app.lastLoadedUrl()).getPath()).getCanonicalFile());
            // Nothing is stored before the first update, so the query ends empty.
            assertEquals("from=", server.lastQuery);

            // The stored version goes with the next download; a failed download answers its error.
            server.put("/data.zip", new byte[0]);
            App.Answer failed = update(app, server, "3");
            // The second request carries 2, the version stored by the first update.
            assertEquals("from=2", server.lastQuery);
            assertFalse(failed.ok);
            assertEquals("下载数据包异常，请重试", failed.payload);
        }
    }
}
