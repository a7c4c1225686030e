/*
 * Shows a full-screen guide pager over a translucent background, with a page indicator pinned near
 * the bottom. Selecting a page moves the indicator's highlight. A tap on a guide button calls
 * onDone, which records the app's version name as seen in the "config" preferences and then closes
 * the activity. The back key is not passed to the default handling.
 */
package com.calranex.cordova.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class GuideActivity extends Activity implements GuideView.OnDoneListener, ViewPager.OnPageChangeListener {
    private DlIndicator indicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(flp);

        //设置半透明灰色背景
        layout.setBackgroundColor(Color.argb(0x55, 0x00, 0x00, 0x00));

        //向导view
        GuideView guideView = new GuideView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        guideView.setLayoutParams(layoutParams);
        // Both listeners are set before the view is attached. A tap on a button calls onDone,
        // which requires the done listener to be present.
        guideView.setOnDoneListener(this);
        guideView.setOnPageChangeListener(this);
        layout.addView(guideView);

        // The indicator is fixed at 3 dots. onPageSelected moves only the highlight and never
        // changes the count.
        indicator = new DlIndicator(this, 3);
        // A height of 10dp fits the 8dp dot diameter, because DlIndicator centres its dots 4dp
        // from its own top.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams1.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        indicator.setLayoutParams(layoutParams1);
        layout.addView(indicator);

        setContentView(layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Skipping super for the back key keeps the default back handling from running, so
            // back does not close the guide.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //当用户点击了done按钮后关闭activity
    @Override
    public void onDone() {
        //保存当前版本已经显示过了向导
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // The version name itself is the preference key, so each new version name shows the
            // guide as not yet seen.
            String version = info.versionName;
            SharedPreferences config = getSharedPreferences("config", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = config.edit();
            editor.putBoolean(version, true);
            // commit writes synchronously, so the flag is saved before finish runs.
            editor.commit();


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This runs even when the package lookup fails, so the guide closes without recording the
        // flag.
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Forwards the selected page index to the indicator, which redraws with that dot
        // highlighted.
        indicator.setScreen(arg0);
    }
}
