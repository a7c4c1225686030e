/*
 * Builds a ViewPager of guide pages from the asset guide.config, whose "config" array holds one
 * JSON object per page. Each page becomes a GuideSubView with a drawable background named by
 * "imageName" and optional "skipBtn" and "doneBtn" buttons labelled by their "name". Both kinds of
 * button call the single OnDoneListener. The configuration is read in the constructor. If the
 * asset cannot be read or parsed, no adapter is set and the pager stays empty.
 */
package com.calranex.cordova.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向导视图
 */

public class GuideView extends ViewPager {
    interface OnDoneListener {
        public void onDone();
    }

    private Context context;

    public GuideView(Context context) {
        super(context);
        this.context = context;
        // initSubView reads the context field, so that field has to be assigned first.
        initSubView();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSubView();
    }

    public void initSubView() {
        try {
            InputStream is = context.getAssets().open("guide.config");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            baos.close();

            // The text is decoded only after the whole asset is buffered, so multibyte characters
            // that span two 1024-byte reads still decode correctly.
            String config = baos.toString("UTF-8");
            JSONObject configObject = new JSONObject(config);

            // If "config" is missing or is not an array, a JSONException is thrown and caught
            // below, and the pager gets no adapter.
            JSONArray pages = configObject.getJSONArray("config");


            GuideViewAdapter adapter = new GuideViewAdapter(context, pages);
            setAdapter(adapter);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stays null until setOnDoneListener is called. A button tap dereferences it.
     */
    private OnDoneListener listener;

    public void setOnDoneListener(OnDoneListener listener) {
        this.listener = listener;
    }

    class GuideViewAdapter extends PagerAdapter {
        JSONArray pages;

        /**
         * The context parameter is not stored. The pages use GuideView's own context field.
         */
        public GuideViewAdapter(Context context, JSONArray pages) {
            this.pages = pages;
        }

        /**
         * Pages are never removed from the container, so each page that is created stays attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the existing child at index position if there is one. Otherwise it builds
            // and attaches a new page.
            View view = container.getChildAt(position);
            if (view == null) {
                try {
                    view = new GuideSubView(context, pages.getJSONObject(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A page object that cannot be read falls back to an empty subview with no
                    // background or buttons.
                    view = new GuideSubView(context);
                }
                container.addView(view);

            }
            return view;
        }

        @Override
        public int getCount() {
            return pages.length();
        }

        @Override
        public boolean isViewFromObject(View genericView, Object object) {
            // The page view is itself the key object returned by instantiateItem, so an identity
            // check is enough.
            return genericView == object;
        }

    }

    class GuideSubView extends RelativeLayout {


        public GuideSubView(Context context) {
            super(context);
            initView(null);
        }

        public GuideSubView(Context context, JSONObject page) {
            super(context);
            initView(page);
        }

        /**
         * A null page leaves the layout bare. Only the one-argument constructor passes null.
         */
        private void initView(JSONObject page) {
            if (page != null) {
                setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                //设置背景
                try {
                    String imageName = page.getString("imageName");
                    // getIdentifier returns 0 when no drawable has that name, and
                    // setBackgroundResource(0) clears the background.
                    int imgId = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
                    setBackgroundResource(imgId);
                } catch (JSONException e) {
                    // A missing "imageName" falls back to a grey background.
                    setBackgroundColor(Color.GRAY);
                }
                //添加跳过按钮
                addBtn(page, "skipBtn", 1);
                //添加完成按钮
                addBtn(page, "doneBtn", 2);
            }
        }

        /**
         * If btnId or its "name" is absent, the JSONException is swallowed and that button is
         * simply not added. btnType 1 makes the small top-right button, and any other value makes
         * the large bottom-centred one.
         */
        private void addBtn(JSONObject page, String btnId, int btnType) {
            try {
                DisplayMetrics disMetrics = getResources().getDisplayMetrics();
                JSONObject btnConfig = page.getJSONObject(btnId);
                String text = btnConfig.getString("name");

                Button button = new Button(context);

                LayoutParams layoutParams;
                if (btnType == 1) {
                    int btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, disMetrics);
                    int btnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, disMetrics);
                    //建立布局管理对象
                    layoutParams = new LayoutParams(
                            btnWidth,
                            btnHeight);

                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, disMetrics);
                    // 20dp margins from the top and right edges: 30 px each at density 1.5.
                    layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, disMetrics);

                    button.setLayoutParams(layoutParams);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    button.setText(text);
                    button.setTextColor(Color.WHITE);

                    //设置背景
                    GradientDrawable bgDrawable = new GradientDrawable();
                    bgDrawable.setColor(Color.argb(0x0A, 0x00, 0x00, 0x00));
                    bgDrawable.setCornerRadius(4);
                    // A translucent fill with 4 px rounded corners behind the white label.
                    button.setBackgroundDrawable(bgDrawable);
                } else {


                    int btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 169, disMetrics);
                    int btnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51.2f, disMetrics);
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, disMetrics);
                    // A 480x800 screen at density 1.5 gets a smaller bottom margin: 37dp = 55 px
                    // instead of 70dp = 105 px.
                    if (disMetrics.widthPixels == 480 && disMetrics.heightPixels == 800 && disMetrics.density == 1.5) {
                        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, disMetrics);
                    }


                    layoutParams = new LayoutParams(
                            btnWidth,
                            btnHeight);

                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = margin;


                    button.setLayoutParams(layoutParams);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    button.setText(text);

                    //设置背景
                    int imgId = getResources().getIdentifier("guidec_btn", "drawable", getContext().getPackageName());
                    button.setBackgroundResource(imgId);
                }
                // Zero padding lets the label use the whole fixed-size button.
                button.setPadding(0, 0, 0, 0);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Skip and done both end here, so either button finishes the guide in the
                        // same way.
                        listener.onDone();
                    }
                });
                addView(button);

            } catch (JSONException e) {

            }

        }

        /**
         * MATCH_PARENT passes through unchanged. Otherwise the density is truncated to an int
         * before multiplying, so density 1.5 with size 20 gives 1 * 20 = 20.
         */
        private int calcPx(int size, float density) {
            if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
                return size;
            } else {
                return ((int) density) * size;
            }

        }
    }
}
