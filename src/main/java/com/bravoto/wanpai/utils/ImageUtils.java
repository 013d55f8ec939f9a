/*
 * Loads a remote image with Glide and sets an ImageView's height so that the image fills the
 * screen width at its own aspect ratio. The image is loaded twice: once to measure it, and once
 * into the view.
 */
package com.bravoto.wanpai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bravoto.wanpai.Base.BaseActivity;

public class ImageUtils {

    public static void
    disImgeAutoHeight(final  Context mContext, final String mImgUrl, final ImageView mImg) {
        // Decodes the bitmap at full size only to read its width and height. The view itself is
        // filled by the second load below.
        Glide.with(mContext).load(mImgUrl).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {


                DisplayMetrics dm = new DisplayMetrics();
//获取屏幕信息
                ((BaseActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;

                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();
                // Integer scaling to the screen width: a 1080-pixel screen and an 800x600 image
                // give 1080*600/800 = 810.
                int height = screenWidth * imageHeight / imageWidth;
                ViewGroup.LayoutParams para = mImg.getLayoutParams();
                para.height = height;
                mImg.setLayoutParams(para);
                // Loads the same URL again, this time into the view whose height was just set.
                Glide.with(mContext).load(mImgUrl).asBitmap().into(mImg);

            }
        });
    }
}
