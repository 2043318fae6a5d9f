/*
 * Loads images from URLs into ImageViews with Glide, decoding to RGB_565 to halve memory per pixel
 * compared with ARGB_8888. Both loaders show a loading placeholder while the request runs and an
 * error drawable on failure. They differ in how the target size is chosen and in how the image is
 * fitted to the view.
 */
package com.garvarex.saul.mundomanga3.lib.utils;

import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.GlideApp;

public class ImageUtils {

    public static void useGlideLarge(ImageView imageView, String url, int aproximatedWidth, int aproximatedHeight){

        // The caller supplies the target size, so the bitmap can be sized before the view is laid
        // out; centerInside scales the image down to fit without cropping.
        RequestOptions options = new RequestOptions()
                .override(aproximatedWidth, aproximatedHeight)
                .format(DecodeFormat.PREFER_RGB_565);

        GlideApp.with(imageView)
                .load(url)
                .apply(options)
                .centerInside()
                .placeholder(R.drawable.loading_animation)
                .error(R.drawable.uzumaki_black)
                .into(imageView);
    }

    public static void useGlideCenter(ImageView imageView, String url){

        // Sizes are read from the view at call time, so they reflect its current layout; a view
        // that has not been laid out yet reports 0 for both.
        RequestOptions options = new RequestOptions()
                .override(imageView.getWidth(), imageView.getHeight())
                .format(DecodeFormat.PREFER_RGB_565);

        GlideApp.with(imageView)
                .load(url)
                .apply(options)
                .transform(new CenterCrop())
                .placeholder(R.drawable.loading_animation)
                .error(R.drawable.uzumaki_black)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
}
