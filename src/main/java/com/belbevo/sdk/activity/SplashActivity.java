/*
 * Shows up to two splash stages built from bundled asset images, then leaves the screen either
 * through the SDK splash callback or by starting the activity whose intent action is read from
 * manifest metadata. onCreate reads that metadata, initViews decides which stages can run, and
 * startSplash starts the first one. In the animated stage, each animation's end listener starts
 * the next: the background scales in (500 ms), then the logo, text and background animate together
 * (300 ms), then a configured hold, then a fade-out (300 ms). The channel image then fades in (300
 * ms) and a Timer calls finishSplash after welcomeDuration. The showSplash and showChannelSplash
 * flags let any stage be skipped, so every path ends in finishSplash exactly once.
 */
package com.belbevo.sdk.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.SdkConfigs;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.util.DensityUtils;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.MetaDataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    /**
     * Paths are relative to the assets root. A missing or unreadable file makes loadAssetBitmap
     * return null, which turns off the stage that needs that image.
     */
    private static final String splashLogoPath = "belbevo/splash_logo.png";
    private static final String splashContentPath = "belbevo/splash_content.png";
    private static final String splashTextPath = "belbevo/splash_text.png";
    private static final String splashImagePath = "belbevo/splash_image.png";
	private static final String TAG = Logger.makeLogTag("SplashActivity");
    /**
     * Set only by initViews: true when the logo and content bitmaps both loaded and SdkConfigs
     * enables the animated splash.
     */
    private boolean showSplash;
    /**
     * True when the channel image loaded and SdkConfigs enables the channel splash.
     */
    private boolean showChannelSplash;
    /**
     * Chooses how finishSplash leaves: through the SDK splash callback when true, or by starting
     * welcomeAction when false.
     */
    private boolean isDelaySplash;

    private ImageView channelSplashView;
    private View backgroundView;
    private ImageView logoView;
    private ImageView textImageView;

    /**
     * Delay in milliseconds, passed to Timer.schedule, between the channel image appearing and
     * finishSplash. The metadata default is 0, which finishes as soon as the image has faded in.
     */
    private long welcomeDuration;
    /**
     * Intent action started by finishSplash on the non-delay path.
     */
    private String welcomeAction;

	public static void start(Context ctx) {
		AppHelper.startActivity(ctx, SplashActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout and views are looked up by resource name, so the layout must contain every
        // name used in initViews.
        setContentView(getLayoutId("belbevo_activity_splash"));

        // Must run first, because it makes sure AppHelper has a context, which
        // playLogoRotateAnimation later passes to SdkConfigs.load.
        loadWelcomeState(savedInstanceState);
        initViews();
		startSplash();
	}

	@Override
	protected boolean isInitEnabled() {
		return false;
	}

	/**
	 * savedInstanceState is not read; both values come from manifest metadata on every creation.
	 */
	private void loadWelcomeState(Bundle savedInstanceState) {
		if (AppHelper.getContext() == null) {
			AppHelper.setContext(this);
		}
		welcomeAction = MetaDataUtils.getString(this, "EWAN_SUPERSDK_WELCOME_UID");// 获取欢迎页action
		welcomeDuration = MetaDataUtils.getLong(this, "EWAN_SUPERSDK_WELCOME_TIMES", 0L);
		Log.d(TAG, "BelbeVo Splash: action = " + welcomeAction + ", duration = " + welcomeDuration);
	}

    private void initViews() {
        backgroundView = findViewByName("belbevo_splash_bg");
        logoView = findViewByName("belbevo_splash_logo");
        textImageView = findViewByName("belbevo_splash_text");
        ImageView superSplashContentIv = findViewByName("belbevo_splash_content");

        // All three bitmaps are loaded before any decision is made. The text image is optional on
        // its own, while the logo and content images are needed together.
        Bitmap superLogoBmp = loadAssetBitmap(splashLogoPath);
        Bitmap superContentBmp = loadAssetBitmap(splashContentPath);
        Bitmap superTextBmp = loadAssetBitmap(splashTextPath);

        if (superTextBmp != null) {
            textImageView.setImageBitmap(superTextBmp);
        } else {
            textImageView.setVisibility(View.GONE);
        }

        // Both images must be present, as well as the config flag; otherwise the whole background
        // group is hidden and only the channel stage can run.
        if (superLogoBmp != null && superContentBmp != null
                && SdkConfigs.load(this).isShowSuperSplash()) {
            logoView.setImageBitmap(superLogoBmp);
            superSplashContentIv.setImageBitmap(superContentBmp);
            showSplash = true;
        } else {
            showSplash = false;
            backgroundView.setVisibility(View.GONE);
        }

        channelSplashView = findViewByName("belbevo_splash_iv");
        Bitmap channelSplashBmp = loadAssetBitmap(splashImagePath);

        if (channelSplashBmp != null &&
                SdkConfigs.load(this).isShowChannelSplash()) {
            channelSplashView.setImageBitmap(channelSplashBmp);
            showChannelSplash = true;
        } else {
            showChannelSplash = false;
        }

        // Only init's splash is a delay splash: started as the launcher, no init waits for it, so it
        // hands on to the welcome action as usual.
        isDelaySplash = SdkConfigs.load(this).isShowDelaySplash()
                && !Intent.ACTION_MAIN.equals(getIntent().getAction());
        Log.d(TAG, "initViews: showSplash = " + showSplash +
                ", showChannelSplash = " + showChannelSplash +
                ", isDelaySplash = " + isDelaySplash);
    }

	/**
	 * Picks the entry point. It runs the full animated chain; or, when only the channel image is
	 * enabled, shows it at once with no fade and starts the timer; or, with neither, leaves at
	 * once.
	 */
	private void startSplash() {
        if (showSplash) {
            playBackgroundZoomIn();
        } else if (showChannelSplash) {
            channelSplashView.setVisibility(View.VISIBLE);
            scheduleFinish();
        } else {
            finishSplash();
        }
	}

    private void playBackgroundZoomIn() {
        // Repeats the check so a direct call without the animated stage still falls through to the
        // channel stage or to finishSplash.
        if (!showSplash) {
            showChannelSplash();
            return;
        }

        // The first phase grows the background from nothing to 80%; playLogoRotateAnimation
        // continues from 0.8 to 1.0, so the scale never jumps between phases.
        ObjectAnimator bgScaleX = ObjectAnimator.ofFloat(backgroundView, "scaleX", 0.0f, 0.8f);
        ObjectAnimator bgScaleY = ObjectAnimator.ofFloat(backgroundView, "scaleY", 0.0f, 0.8f);

        AnimatorSet bgSet = new AnimatorSet();
        bgSet.setDuration(500);
        bgSet.setInterpolator(new LinearInterpolator());
        bgSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The background becomes visible only as the animation starts at scale 0, so it
                // never appears at full size first.
                backgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 放大动画结束后，执行logo旋转动画
                playLogoRotateAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        bgSet.play(bgScaleX).with(bgScaleY);
        bgSet.start();
    }

    private void playLogoRotateAnimation() {
        // These start at 0.8, the value the zoom-in ended on.
        ObjectAnimator bgScaleX = ObjectAnimator.ofFloat(backgroundView, "scaleX", 0.8f, 1.0f);
        ObjectAnimator bgScaleY = ObjectAnimator.ofFloat(backgroundView, "scaleY", 0.8f, 1.0f);

        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(textImageView, "alpha", 0.0f, 1.0f);
        ObjectAnimator logoRotation = ObjectAnimator.ofFloat(logoView, "rotation", -20f, 0f);
        // The three keyframes make the logo hop up by the pixel value of 40 dp and land back at 0
        // within the same 300 ms, while it also untwists from -20 degrees.
        ObjectAnimator logoTranslateY = ObjectAnimator.ofFloat(logoView, "translationY", 0f, -DensityUtils.dp2px(this, 40.0f), 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300); // 动画时间
        animatorSet.setInterpolator(new LinearInterpolator()); // 匀速

        animatorSet.play(bgScaleX)
                .with(bgScaleY)
                .with(logoRotation)
                .with(logoTranslateY)
                .with(textAlpha);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                textImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The hold before fading out is posted on the background view, so it runs on the
                // main thread. Its length comes from SdkConfigs' splash duration.
                backgroundView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeOutSplash();
                    }
                }, SdkConfigs.load(AppHelper.getContext()).getSplashDuration());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void fadeOutSplash() {
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(backgroundView, "alpha", 1.0f, 0.0f);
        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(textImageView, "alpha", 1.0f, 0.0f);

        AnimatorSet bgSet = new AnimatorSet();
        bgSet.setDuration(300);
        bgSet.setInterpolator(new LinearInterpolator());
        bgSet.play(bgAlpha).with(textAlpha);
        bgSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundView.setVisibility(View.GONE);
                textImageView.setVisibility(View.GONE);
                // Hands over to the channel stage, which itself calls finishSplash when that stage
                // is disabled.
                showChannelSplash();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        bgSet.start();
    }

    private void showChannelSplash() {
        if (!showChannelSplash) {
            finishSplash();
            return;
        }

        ObjectAnimator alphaAnimator =
                ObjectAnimator.ofFloat(channelSplashView, "alpha", 0.0f, 1.0f);
        AnimatorSet alphaAnimatorSet = new AnimatorSet();
        alphaAnimatorSet.setDuration(300);
        alphaAnimatorSet.setInterpolator(new LinearInterpolator());
        alphaAnimatorSet.play(alphaAnimator);
        alphaAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                channelSplashView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleFinish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        alphaAnimatorSet.start();
    }

    /**
     * java.util.Timer runs the task on its own thread after welcomeDuration ms. Cancelling the
     * timer after finishSplash ends that thread, because the timer has no further tasks.
     */
    private void scheduleFinish() {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                finishSplash();
                timer.cancel();
            }
        };
        timer.schedule(timerTask, welcomeDuration);
    }

    private void finishSplash() {
        if (isDelaySplash) {
            // On the delay path the SDK's splash callback is notified with null instead of
            // starting another screen.
            SdkFacade.getInstance().getSplashCallback().callback(null);
        } else {
            startActivity(new Intent(welcomeAction));
        }
        // Both paths close the splash through finishSafely.
        finishSafely();
    }

    /**
	 * 从asset读取图片
	 */
	private Bitmap loadAssetBitmap(String filename) {
		// Returns null when the asset cannot be opened, which callers use as "stage unavailable".
		// BitmapFactory.decodeStream also returns null for data it cannot decode.
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(filename);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

}
