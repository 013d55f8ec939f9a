package com.bravoto.wanpai;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhy.autolayout.config.AutoLayoutConifg;

import org.xutils.x;

/**
 * The application: starts xUtils, Universal Image Loader and AutoLayout, and gives the app its
 * Application context.
 */
public class WanPaiApplication extends Application {
    private static WanPaiApplication application;

    public static WanPaiApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AutoLayoutConifg.getInstance().init(this);
    }
}
