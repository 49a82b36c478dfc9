/*
 * Builds view animations: loadAnimation resolves an anim resource by name through ResourceUtils
 * and inflates it, while createShakeAnimation builds a horizontal shake in code.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    public static Animation loadAnimation(Context ctx, String animName) {
        return AnimationUtils.loadAnimation(ctx, getAnimResId(ctx, animName));
    }

    private static int getAnimResId(Context ctx, String resName) {
        return ResourceUtils.getAnimId(ctx, resName);
    }

    public static Animation createShakeAnimation(int counts) {
        Animation mAnimation = new TranslateAnimation(0, +10, 0, 0);
        // CycleInterpolator runs a sine wave counts times within the fixed 500 ms, so the view
        // swings between -10 and +10 px, and a higher count shakes faster, not longer.
        mAnimation.setInterpolator(new CycleInterpolator(counts));
        mAnimation.setDuration(500);
        return mAnimation;
    }
}
