/*
 * Static helpers that start Glide loads into ImageViews. Each caches all versions on disk and
 * falls back to R.color resources while loading or on error. setHead loads a bitmap and draws it
 * as a circle. One setBack overload shows or hides a RelativeLayout depending on whether the load
 * fails or succeeds, and setFileImg loads from a File.
 */
package com.soltenia.android.edinburghtravel.charting.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltenia.android.edinburghtravel.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class GlideOption {
    public static void setHead(final Context context, String avatar_url, final ImageView imageView) {
        // asBitmap gives the target a Bitmap, which RoundedBitmapDrawableFactory needs to build
        // the circular drawable.
        Glide.with(context).load(avatar_url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.maintextcolor).error(R.color.maintextcolor).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // Replaces the default bitmap set with a circular RoundedBitmapDrawable.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);

                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    public static void setBack(Context context, String url, ImageView imageView) {
        // The placeholder is transparent, unlike in setHead and setFileImg, so the view shows
        // nothing until the image or the error colour appears.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.transparent).error(R.color.maintextcolor).into(imageView);
    }

    /**
     * The view works as an overlay tied to the load result: it is shown on failure and hidden once
     * the image is ready.
     */
    public static void setBack(Context context, String url, ImageView imageView, final RelativeLayout view) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.transparent).error(R.color.maintextcolor).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                view.setVisibility(View.VISIBLE);
                // Returning false lets Glide still apply the error drawable to imageView.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                view.setVisibility(View.GONE);
                // Returning false lets Glide still place the image into imageView after the
                // overlay is hidden.
                return false;
            }
        }).into(imageView);
    }
    public static void setFileImg(Context context, File url, ImageView imageView) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.maintextcolor).error(R.color.maintextcolor).into(imageView);
    }
}
