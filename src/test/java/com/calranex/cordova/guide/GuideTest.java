/*
 * Launches SdGuide twice and checks that it shows only the first time. After the user skips from
 * the last page, the version key 1.0.0 is stored as true in the config preferences. A second
 * launch then starts no activity.
 */
package com.calranex.cordova.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.calranex.smc.cmmy.yunju.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Test
    public void showsTheGuideOncePerVersion() throws Exception {
        App app = App.start();
        app.exec("SdGuide", "launch", "[]");
        GuideActivity guide = app.opened(GuideActivity.class);
        App.idle();
        GuideView pages = App.find(guide.getWindow().getDecorView(), GuideView.class);
        assertEquals(3, pages.getAdapter().getCount());

        // Index 2 is the last of the 3 pages, and 跳过 is looked up after moving there.
        pages.setCurrentItem(2);
        App.idle();
        App.find(pages, Button.class, "跳过").performClick();
        assertTrue(guide.isFinishing());
        assertTrue(guide.getSharedPreferences("config", 0).getBoolean("1.0.0", false));

        // The stored 1.0.0 flag makes this launch start nothing, so no activity is waiting to be
        // read.
        app.exec("SdGuide", "launch", "[]");
        App.idle();
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
    }
}
