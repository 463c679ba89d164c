/*
 * Adapts Glide to the image selector's ImageLoader interface: each displayImage call loads the
 * path into the view, shows a placeholder until the image arrives and center-crops it to fill the
 * view.
 */
package com.normelor.lingdong.tomoloo.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.normelor.lingdong.tomoloo.R;
import com.yancy.imageselector.ImageLoader;

/**
 * 图片选择器用的图片加载（Glide）
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context)
                .load(path)
                .placeholder(R.mipmap.add_friends_logo)
                .centerCrop()
                .into(imageView);
    }
}
