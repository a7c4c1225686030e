/*
 * Works as a ViewPager that creates one GallerySubView per URL up front and serves them through an
 * inner adapter. The adapter starts a page's load each time the pager instantiates it and removes
 * the page when the pager destroys it. The page object the pager tracks is the view itself.
 */
package com.calranex.cordova.image;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GalleryView extends ViewPager {
    private Activity context;
    /**
     * Entry i is the page for imgsUrl[i]; the same instances are reused whenever the pager
     * rebuilds a page.
     */
    private List<GallerySubView> subViews;

    public GalleryView(Activity context) {
        super(context);
        this.context = context;
        this.subViews = new ArrayList<GallerySubView>();
    }

    public GalleryView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.subViews = new ArrayList<GallerySubView>();
    }

    /**
     * The page count comes from subViews, while URLs are read at the same positions. Both must
     * stay equal in length, so a new set of URLs replaces the pages of the last one.
     */
    public void setImgsUrl(int index, String[] imgsUrl) {
        //增补subviews
        this.subViews.clear();

        for (int i = 0; i < imgsUrl.length; i++) {
            //设置子view
            GallerySubView gallerySubView = new GallerySubView(context);
            this.subViews.add(gallerySubView);
        }

        this.setAdapter(new GalleryViewAdapter(context, imgsUrl));
        // The current item is set after the adapter, so the index is checked against the new page
        // count.
        this.setCurrentItem(index);
    }

    class GalleryViewAdapter extends PagerAdapter {
        String[] imgsUrl;
        public GalleryViewAdapter(Context context, String[] imgsUrl) {
            this.imgsUrl = imgsUrl;
        }

        //完成页面的销毁（直接移除指定页面）
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching the page lets the same instance be added again later, when the pager
            // re-creates that position.
            container.removeView((View) object);
        }

        //完成页面的加载
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call reuses the prebuilt view rather than creating a new one.
            GallerySubView subView = subViews.get(position);
            subView.load(imgsUrl[position]);
            container.addView(subView);
            return subView;
        }

        //返回要滑动View的个数
        @Override
        public int getCount() {
            return subViews.size();
        }

        //判断View及object的关系(必须实现)
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return arg0 == arg1;
        }
    }
}
