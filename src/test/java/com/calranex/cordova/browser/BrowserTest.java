/*
 * Opens SdBrowser through App and checks that its WebView loads the given URL. It then checks that
 * the three buttons in the bar step back, step forward and close the activity.
 */
package com.calranex.cordova.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.calranex.smc.cmmy.yunju.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    @Test
    public void showsThePageWithPreviousNextAndClose() throws Exception {
        App app = App.start();
        app.exec("SdBrowser", "open", "[\"http://127.0.0.1:9/a.html\"]");
        BrowserActivity browser = app.opened(BrowserActivity.class);
        WebView page = App.find(browser.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1:9/a.html", shadowOf(page).getLastLoadedUrl());

        // The page loads, and a link on it leads on to b.html.
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:9/a.html");
        // With two history entries, back and forward can each move one step.
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:9/b.html");
        // The bar is the parent of the first ImageButton found, and its children 0, 1 and 2 are
        // used as back, forward and close.
        ViewGroup bar = (ViewGroup) App.find(browser.getWindow().getDecorView(), ImageButton.class).getParent();
        bar.getChildAt(0).performClick();
        // Back from b.html lands on a.html, and forward then returns to b.html.
        assertEquals("http://127.0.0.1:9/a.html", page.getUrl());
        bar.getChildAt(1).performClick();
        assertEquals("http://127.0.0.1:9/b.html", page.getUrl());
        bar.getChildAt(2).performClick();
        assertTrue(browser.isFinishing());
    }
}
