/*
 * Builds a full-screen black image viewer in code from the intent's "index" and "imgsUrl" extras.
 * It stacks a swipeable gallery with one page per URL, a page indicator pinned to the bottom, a
 * hidden options sheet with save and cancel buttons, and a hidden centred panel that confirms a
 * save. The gallery's page-change callback keeps the indicator in step with the current page. A
 * long click stores the pressed view's tag as the image path and shows the sheet. Save then
 * decodes that file and inserts it into the system media store, showing the confirmation for 1.5
 * seconds on success.
 */
package com.calranex.cordova.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranex.cordova.guide.DlIndicator;

public class DisplayActivity extends Activity implements View.OnLongClickListener {
    private GalleryView galleryView;
    private RelativeLayout saveResultLayout;
    private LinearLayout optionLayout;
    private DlIndicator indicator;//指示器类

    /**
     * Holds the path from the last long-pressed view's tag, read by the save button. It stays null
     * until onLongClick has run at least once.
     */
    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        Intent intent = getIntent();
        // Falls back to page 0 when the caller passes no index.
        int index = intent.getIntExtra("index", 0);
        // Must not be null, since both setImgsUrl and the indicator below read its length.
        String[] imgsUrl = intent.getStringArrayExtra("imgsUrl");

        RelativeLayout  layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(Color.BLACK);

        this.galleryView = new GalleryView(this);
        RelativeLayout.LayoutParams galleryViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.galleryView.setLayoutParams(galleryViewLayoutParams);

        this.galleryView.setImgsUrl(index, imgsUrl);
        layout.addView(this.galleryView);

        //监听切换页卡
        this.galleryView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                //设置当前页面
                indicator.setScreen(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        //指示器
        indicator = new DlIndicator(this, imgsUrl.length);
        // The indicator's height of 120 is in raw pixels. The other sizes in this file are given
        // in dp and converted with applyDimension.
        RelativeLayout.LayoutParams gpLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 120);
        gpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicator.setLayoutParams(gpLayoutParams);
        indicator.setScreen(index);
        layout.addView(indicator);

        this.optionLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams optionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.optionLayout.setLayoutParams(optionLayoutParams);
        this.optionLayout.setOrientation(LinearLayout.VERTICAL);
        this.optionLayout.setGravity(Gravity.BOTTOM);
        // Each side gets 5 dp converted to pixels and truncated by the int cast; for example, a
        // density of 2.0 gives 10 px.
        this.optionLayout.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics));
        // The sheet starts hidden and fills the whole screen, with its buttons pushed to the
        // bottom by the gravity above.
        this.optionLayout.setVisibility(View.GONE);
        // Returning true consumes every touch on the full-screen sheet, including the empty area
        // above the buttons. While the sheet is visible, swipes therefore do not reach the gallery
        // underneath.
        this.optionLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        int strokeWidth = 1; // 边框宽度
        int roundRadius = 15; // 圆角半径
        int strokeColor = Color.WHITE;//边框颜色
        int fillColor = Color.WHITE;//内部填充颜色

        // One drawable instance gives both buttons a white, rounded background with a thin border.
        GradientDrawable bg_btn = new GradientDrawable();
        bg_btn.setColor(fillColor);
        bg_btn.setCornerRadius(roundRadius);
        bg_btn.setStroke(strokeWidth, strokeColor);

        Button btnSaveImg = new Button(this);
        RelativeLayout.LayoutParams btnSaveImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics));
        btnSaveImgParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics));
        btnSaveImg.setLayoutParams(btnSaveImgParams);
        btnSaveImg.setBackground(bg_btn);
        btnSaveImg.setTextColor(Color.parseColor("#007cff"));
        // The text size unit is dp rather than sp, so the label ignores the user's font-scale
        // setting.
        btnSaveImg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        btnSaveImg.setText("保存图片");
        btnSaveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionLayout.setVisibility(View.GONE);
                // Saves whatever path the last long click stored. Only success gives visible
                // feedback; a false result just closes the sheet.
                boolean isSuccess = saveImgToGallery(imgPath);
                if (isSuccess) {
                    saveResultLayout.setVisibility(View.VISIBLE);
                    // The Handler is created on the UI thread inside the click callback, so the
                    // hide runs there 1500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveResultLayout.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
            }
        });
        this.optionLayout.addView(btnSaveImg);

        // An empty view 5 dp tall acts as a spacer between the save and cancel buttons.
        View line = new View(this);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics));
        line.setLayoutParams(lineParams);
        this.optionLayout.addView(line);

        Button btnCancel = new Button(this);
        RelativeLayout.LayoutParams btnCancelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics));
        btnCancelParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics));
        btnCancel.setLayoutParams(btnCancelParams);
        btnCancel.setBackground(bg_btn);
        btnCancel.setTextColor(Color.parseColor("#007cff"));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionLayout.setVisibility(View.GONE);
            }
        });
        this.optionLayout.addView(btnCancel);
        // Children are added in drawing order: gallery, indicator, options sheet, then the result
        // panel. Each later view draws over the earlier ones.
        layout.addView(this.optionLayout);

        this.saveResultLayout = new RelativeLayout(this);
        // A 150 × 150 dp box centred in the screen.
        RelativeLayout.LayoutParams saveResultLayoutParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, displayMetrics));
        saveResultLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.saveResultLayout.setLayoutParams(saveResultLayoutParams);

        GradientDrawable gd = new GradientDrawable();
        // Fill and stroke share the same translucent black, so the border does not stand out from
        // the fill.
        gd.setColor(Color.parseColor("#B2000000"));
        gd.setCornerRadius(20);
        gd.setStroke(1, Color.parseColor("#B2000000"));
        this.saveResultLayout.setBackground(gd);
        this.saveResultLayout.setVisibility(View.GONE);

        ImageView saveResultImg = new ImageView(this);
        // The icon row is 40 dp tall, sits 35 dp below the panel's top and is centred
        // horizontally.
        RelativeLayout.LayoutParams saveResultImgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics));
        saveResultImgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        saveResultImgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        saveResultImgParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, displayMetrics), 0, 0);
        saveResultImg.setLayoutParams(saveResultImgParams);

        // Looks up the "ic_save_success" drawable by name in the app's own package at runtime. If
        // no such resource exists, getIdentifier returns 0.
        int imgResId = getResources().getIdentifier("ic_save_success", "drawable", getPackageName());
        saveResultImg.setImageResource(imgResId);
        this.saveResultLayout.addView(saveResultImg);

        TextView saveResultText = new TextView(this);
        // The caption fills a 60 dp strip along the panel's bottom edge, with its text centred.
        RelativeLayout.LayoutParams saveResultTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics));
        saveResultTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        saveResultText.setLayoutParams(saveResultTextParams);
        saveResultText.setGravity(Gravity.CENTER);
        saveResultText.setText("已保存到系统相册");
        this.saveResultLayout.addView(saveResultText);

        layout.addView(this.saveResultLayout);

        this.setContentView(layout);
    }

    @Override
    public boolean onLongClick(View v) {
        Log.e("---","-----------------------------");

        // Shows the save/cancel sheet over the gallery.
        this.optionLayout.setVisibility(View.VISIBLE);

        // The tag is cast to String, so a view whose tag holds another type would throw here.
        this.imgPath = (String) v.getTag();
        // Returning false leaves the long click unconsumed.
        return false;
    }


    //保存照片到相册
    public boolean saveImgToGallery(String loadPath) {
        // True once insertImage returns the new image's URL. False when external storage isn't
        // mounted, the image could not be inserted or any exception occurs.
        boolean isSuccess = false;
        // When external storage is not in the mounted state, nothing is attempted and the method
        // returns false.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //检查sd卡是否存在
        if (sdCardExist) {

            try {
                //保存照片到相册
                ContentResolver cr = this.getContentResolver();
                // decodeFile yields null when the path cannot be read or decoded. Any exception
                // from the insert that follows is caught below and leaves isSuccess false.
                Bitmap bmp = BitmapFactory.decodeFile(loadPath); // 得到本地的图片
                // The image is named from the current time in milliseconds plus ".png".
                String imgName = System.currentTimeMillis() + ".png";
                // insertImage returns the new entry's content URL as a string, or null when the
                // insert fails.
                String url = MediaStore.Images.Media.insertImage(cr, bmp, imgName, "");
                System.out.println(url);
                isSuccess = url != null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

}
