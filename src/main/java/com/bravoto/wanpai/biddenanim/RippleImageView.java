/*
 * Ripple built from a view animation: a scale from 1.0 to 1.5 about the center and an alpha from 1
 * to 0, both repeating, each cycle lasting 1000 ms. stopWaveAnimation clears whatever animation
 * the view holds.
 */
package com.bravoto.wanpai.biddenanim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Image that ripples while the bid button is pressed: it keeps growing and fading out until
 * stopped.
 */
public class RippleImageView extends ImageView {

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startWaveAnimation() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each child repeats on its own; the set supplies the shared 1000 ms duration and
        // interpolator.
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setRepeatCount(Animation.INFINITE);
        as.addAnimation(sa);
        as.addAnimation(aa);
        as.setDuration(1000);
        // Starting replaces any running animation, so a second call restarts the ripple from scale
        // 1.
        startAnimation(as);
    }

    public void stopWaveAnimation() {
        clearAnimation();
    }
}
