/*
 * Loads a picture from a URL or a resource id into an ImageView through Glide. The rounded and
 * circular variants load a centre-cropped bitmap, wrap it in a RoundedBitmapDrawable and set that
 * drawable on the view themselves.
 */
package com.bravoto.wanpai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows pictures with Glide: as they are, with rounded corners, or cut to a circle.
 */
public class ImagesUtils {

    public static void disImg(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void disImgRound(Context context, String url, ImageView imageView) {
        rounded(Glide.with(context).load(url), imageView, false);
    }

    public static void disImgCircleNo(Context context, String url, ImageView imageView) {
        rounded(Glide.with(context).load(url), imageView, true);
    }

    public static void disImgCircleNo2(Context context, int resId, ImageView imageView) {
        rounded(Glide.with(context).load(resId), imageView, true);
    }

    public static void disImgCircle2(Context context, int resId, ImageView imageView) {
        // Gives exactly the same circle as disImgCircleNo2.
        disImgCircleNo2(context, resId, imageView);
    }

    private static void rounded(DrawableTypeRequest<?> request, final ImageView imageView, final boolean circle) {
        // Overriding setResource makes the loaded bitmap reach the view only through the rounded
        // drawable, never as a plain bitmap.
        request.asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
                if (circle) {
                    drawable.setCircular(true);
                } else {
                    // The radius is a twelfth of the bitmap's own width, so a 240 px wide bitmap
                    // gets 20 px corners; it follows the bitmap's pixels, not the view's size.
                    drawable.setCornerRadius(bitmap.getWidth() / 12f);
                }
                imageView.setImageDrawable(drawable);
            }
        });
    }
}
