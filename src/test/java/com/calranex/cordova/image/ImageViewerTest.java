/*
 * Tests the SdImage viewer: images served by TestServer are fetched, shown in a ViewPager of
 * GallerySubView pages starting at a given index, and saved through a long-press menu. Gallery is
 * registered under MediaStore.AUTHORITY and records each insert's title and the file written to
 * it. Hit counts show when an image comes from the cache rather than the server. The save path is
 * checked when it succeeds, when it is cancelled, and when the gallery refuses the bytes.
 */
package com.calranex.cordova.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calranex.smc.cmmy.yunju.App;
import com.calranex.smc.cmmy.yunju.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /** Plays the gallery: keeps the titles and bytes of the images saved into it. */
    public static class Gallery extends ContentProvider {
        /**
         * These fields are static so the test can read what the provider saw; titles grows by one
         * on each insert.
         */
        static final List<String> titles = new ArrayList<>();
        static File saved;
        /**
         * When full is set, openFile throws FileNotFoundException, so no bytes can be written.
         */
        static boolean full;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            titles.add(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
            // The returned URI ends in the new title count: the first insert gives uri/1 and the
            // second gives uri/2.
            return Uri.withAppendedPath(uri, String.valueOf(titles.size()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (full) {
                throw new FileNotFoundException("no space left");
            }
            try {
                // Each openFile makes a new temp file, so saved names the most recent one opened.
                saved = File.createTempFile("gallery", ".jpg");
                return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }
    }

    /**
     * Polls up to 250 × 20 ms, about 5 s, running the main looper between sleeps. A non-null tag
     * marks the image as loaded, and the tag is then read as the cached file's path.
     */
    private static ScaleImageView waitForImage(GallerySubView page) throws Exception {
        ScaleImageView image = App.find(page, ScaleImageView.class);
        for (int i = 0; i < 250 && image.getTag() == null; i++) {
            Thread.sleep(20);
            App.idle();
        }
        // Returns even if the tag is still null; callers assert on the result afterwards.
        return image;
    }

    @Test
    public void pagesThroughDownloadedImagesAndSavesOneToTheGallery() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // External storage is reported as mounted before the viewer runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same PNG bytes serve both URLs.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/guidea.png"));
        try (TestServer server = new TestServer()) {
            String urls = "[\"" + server.put("/a.png", png) + "\", \"" + server.put("/b.png", png) + "\"]";
            App app = App.start();
            // The arguments are the start index, then the URL array, so the pager opens on index 1
            // of 2.
            app.exec("SdImage", "show", "[1, " + urls + "]");
            DisplayActivity viewer = app.opened(DisplayActivity.class);
            View root = viewer.getWindow().getDecorView();
            ViewPager pager = App.find(root, ViewPager.class);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());

            App.idle();
            // Both pages are waited on so each URL has had its single hit before the counts are
            // checked.
            ScaleImageView image = waitForImage((GallerySubView) pager.getChildAt(0));
            waitForImage((GallerySubView) pager.getChildAt(1));
            String path = (String) image.getTag();
            assertTrue(new File(path).length() > 0);
            assertNotNull(image.getDrawable());
            assertEquals(1, server.hits("/a.png"));
            assertEquals(1, server.hits("/b.png"));

            // Shown again, the images come from the cache.
            app.exec("SdImage", "show", "[0, " + urls + "]");
            DisplayActivity again = app.opened(DisplayActivity.class);
            App.idle();
            waitForImage((GallerySubView) App.find(again.getWindow().getDecorView(), GallerySubView.class));
            // a.png still has one hit after a second viewer loaded it.
            assertEquals(1, server.hits("/a.png"));

            // A long press on the first page shows the save menu, whose panel is the parent of the
            // 保存图片 button.
            image.performLongClick();
            Button save = App.find(root, Button.class, "保存图片");
            assertEquals(View.VISIBLE, ((View) save.getParent()).getVisibility());
            save.performClick();
            assertEquals(View.GONE, ((View) save.getParent()).getVisibility());
            // One insert with a .png title and bytes written to the gallery's file count as a
            // save, and the 已保存到系统相册 panel is then shown.
            assertEquals(1, Gallery.titles.size());
            assertTrue(Gallery.titles.get(0).endsWith(".png"));
            assertTrue(Gallery.saved.length() > 0);
            assertEquals(View.VISIBLE, ((View) App.find(root, TextView.class, "已保存到系统相册").getParent()).getVisibility());

            image.performLongClick();
            App.find(root, Button.class, "取消").performClick();
            // Cancelling hides the menu.
            assertEquals(View.GONE, ((View) save.getParent()).getVisibility());

            // An image that the gallery cannot take is not said to be saved.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // After 1.5 s of main-looper time the saved notice is hidden again, so the check below
            // starts from GONE.
            View saved = (View) App.find(root, TextView.class, "已保存到系统相册").getParent();
            assertEquals(View.GONE, saved.getVisibility());
            // With full set, openFile throws, and the notice must stay hidden.
            Gallery.full = true;
            image.performLongClick();
            save.performClick();
            assertEquals(View.GONE, saved.getVisibility());

            // Another set of images replaces the pages.
            ((GalleryView) pager).setImgsUrl(0, new String[]{server.url("/b.png")});
            // setImgsUrl replaces the pages, leaving one for the single URL.
            App.idle();
            assertEquals(1, pager.getAdapter().getCount());
        }
    }

    @Test
    public void anImageThatCannotBeFetchedSaysSo() throws Exception {
        try (TestServer server = new TestServer()) {
            App app = App.start();
            app.exec("SdImage", "show", "[0, [\"" + server.url("/gone.png") + "\"]]");
            app.opened(DisplayActivity.class);
            // Polls up to about 5 s for the first toast to appear.
            for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(20);
                App.idle();
            }
            assertEquals("无法查看图片", ShadowToast.getTextOfLatestToast());
        }
    }
}
