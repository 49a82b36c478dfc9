package com.belbevo.sdk.ui.webview;

import android.view.animation.Animation;

/**
 * 网页加载进度条的回调
 */
public interface ProgressListener {

    /** 在进度条上播放进度动画 */
    void updateProgress(Animation anim);

    /** 进度动画开始，显示进度条 */
    void onProgressStart();

    /** 进度动画结束，隐藏进度条 */
    void onProgressEnd();
}
