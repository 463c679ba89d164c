/*
 * Pages a ViewPager through a list of ImageViews, one per page: instantiateItem adds the list's
 * view at that position to the container and returns that same view as the page's key, so
 * isViewFromObject compares by identity and destroyItem removes the view again.
 */
package com.normelor.lingdong.tomoloo.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 轮播图适配器：每页一张图片
 */
public class ImagePaperAdapter extends PagerAdapter {
    private ArrayList<ImageView> list;

    public ImagePaperAdapter(ArrayList<ImageView> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
