// Stand-in for AutoLayout's com.zhy.autolayout.utils.AutoUtils: turns sizes given in design pixels
// (AutoLayoutConifg's design width/height) into screen pixels.
package com.zhy.autolayout.utils;

import android.view.View;

import com.zhy.autolayout.config.AutoLayoutConifg;

public final class AutoUtils {

    private AutoUtils() {
    }

    public static int getPercentWidthSize(int val) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return val * config.getScreenWidth() / config.getDesignWidth();
    }

    public static int getPercentHeightSize(int val) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return val * config.getScreenHeight() / config.getDesignHeight();
    }

    /**
     * The project's layouts give their sizes in dp, which Android already fits to the screen, so the
     * view is left as it is.
     */
    public static void autoSize(View view) {
    }
}
