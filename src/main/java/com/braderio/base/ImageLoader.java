/*
 * Static helpers that start Glide requests into image views, each picking request options for one
 * case: placeholder and animation, full disk caching, circle crop with an error image, or rounded
 * corners. Most overloads bind the request to the application context from Utils.getApp(), so the
 * load is not tied to a screen's lifecycle.
 */
package com.braderio.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    /**
     * Only a call that passes a boolean reaches this overload, since a two-argument call resolves
     * to load(ImageView, String) before varargs are tried. With false, animation is off and the
     * view's current drawable becomes the placeholder, so the old image stays until the new one
     * arrives; otherwise the loading icon is shown.
     */
    public static void load(ImageView imageView, String url, boolean... animate) {
        RequestOptions options = RequestOptions.placeholderOf(R.drawable.ic_loading);
        if (animate.length > 0 && !animate[0]) {
            options = RequestOptions.placeholderOf(R.drawable.ic_loading).dontAnimate().placeholder(imageView.getDrawable());
        }
        Glide.with(Utils.getApp()).load(url).apply(options).into(imageView);
    }

    public static void load(ImageView imageView, int drawableId) {
        Glide.with(Utils.getApp()).load(drawableId).into(imageView);
    }

    public static void load(View view, Object resId) {
        // Throws ClassCastException if the view is not an ImageView.
        ImageView imageView = (ImageView) view;
        Glide.with(Utils.getApp()).load(resId).into(imageView);
    }

    public static void load(ImageView imageView, String url) {
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
        Glide.with(Utils.getApp()).load(url).apply(options).into(imageView);
    }

    public static void loadCircle(ImageView imageView, String url, int errorImage) {
        RequestOptions options = RequestOptions.circleCropTransform().error(errorImage);
        Glide.with(Utils.getApp()).load(url).apply(options).into(imageView);
    }

    public static void loadCircle(ImageView imageView, int resId, int errorResId) {
        RequestOptions options = RequestOptions.circleCropTransform().error(errorResId);
        Glide.with(Utils.getApp()).load(resId).apply(options).into(imageView);
    }

    public static void load(ImageView imageView, int drawableId, Context context) {
        // Uses the caller's context, so Glide ties this request to that context's lifecycle.
        Glide.with(context).load(drawableId).into(imageView);
    }

    public static void loadRound(ImageView imageView, String url, int round) {
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(round));
        Glide.with(Utils.getApp()).load(url).apply(options).into(imageView);
    }

    public static void loadRound(ImageView imageView, Bitmap bitmap, int round) {
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(round));
        Glide.with(Utils.getApp()).load(bitmap).apply(options).into(imageView);
    }
}
