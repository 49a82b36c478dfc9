/*
 * Title bar with an optional left icon and text, a center text, and an optional right icon and
 * text, all inflated into this LinearLayout when init() runs. Until init(), the child views are
 * null, so every setter does nothing and every getter returns null. Taps on the left icon or text
 * call onLeftClick, and taps on the right icon or text call onRightClick; the center text is not
 * clickable. The right side holds either an icon or a text: setRightText and the right visibility
 * setters hide one when they show the other.
 */
package com.belbevo.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevo.sdk.util.ResourceUtils;

/**
 * <h1>SDK标准控件,顶部Action BAR</h1>
 * 标题栏一般有可能出现的左右按钮和文本<br>
 */
public class TitleBar extends LinearLayout implements View.OnClickListener {

    /**
     * 使用者监听回调
     */
    public interface TitleBarListener {
        /**
         * 左边按钮被点击
         */
        void onLeftClick();

        /**
         * 右边按钮被点击
         */
        void onRightClick();
    }

    /**
     * Bound by initViews() to views in the inflated layout; null before init().
     */
    private ImageView leftIconView;
    private TextView leftTextView;
    private TextView centerTextView;
    private ImageView rightIconView;
    private TextView rightTextView;

    private TitleBarListener listener;
    /**
     * Used only to resolve drawable names in setLeftIcon and setRightIcon.
     */
    private Activity activity;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        // Inflated without a parent and then added with MATCH_PARENT in both directions, so the
        // layout fills this bar; calling init() again adds a second inflated layout and rebinds
        // the fields to its views.
        View root = ResourceUtils.inflate(getContext(), getLayoutResName(), null);
        leftIconView = ResourceUtils.findView(root, "belbevo_title_bar_left_iv");
        leftIconView.setOnClickListener(this);
        leftTextView = ResourceUtils.findView(root, "belbevo_title_bar_left_tv");
        leftTextView.setOnClickListener(this);
        rightIconView = ResourceUtils.findView(root, "belbevo_title_bar_right_iv");
        rightIconView.setOnClickListener(this);
        rightTextView = ResourceUtils.findView(root, "belbevo_title_bar_right_tv");
        rightTextView.setOnClickListener(this);
        centerTextView = ResourceUtils.findView(root, "belbevo_title_bar_center_tv");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 添加到容器中去
        addView(root, params);
    }

    /**
     * Subclasses may return another layout name; that layout must hold views with the five names
     * used in initViews(), since each is used directly.
     */
    protected String getLayoutResName() {
        return "belbevo_title_bar";
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when init() received a null listener.
        if (null == listener) {
            return;
        }

        // View equality here is object identity, so only the exact bound views match, and any
        // other view does nothing.
        if (v.equals(leftIconView) || v.equals(leftTextView)) {
            // 左按钮被点击
            listener.onLeftClick();
        } else if (v.equals(rightIconView) || v.equals(rightTextView)) {
            listener.onRightClick();
        }
    }

    /**
     * TitleBar 初始化
     * @param activity    当前Activity
     * @param listener    点击事件监听器
     */
    public void init(Activity activity, TitleBarListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The activity and listener are stored before the views are built, so clicks and icon
        // lookups find them.
        initViews();
    }

    /**
     * 设置左边图标
     * @param resName   图标资源名称
     * @return  当前TitleBar
     */
    public TitleBar setLeftIcon(String resName) {
        // The icon is made visible as well, so setting it also undoes an earlier
        // setLeftVisible(false).
        if (null != this.leftIconView) {
            this.leftIconView.setImageResource(ResourceUtils.getDrawableId(activity, resName));
            this.leftIconView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置左侧文本
     * @param content    文本内容
     * @return  当前TitleBar
     */
    public TitleBar setLeftText(String content) {
        if (null != this.leftTextView) {
            this.leftTextView.setText(content);
            this.leftTextView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置中间文本
     * @param content    文本内容
     * @return  当前TitleBar
     */
    public TitleBar setCenterText(String content) {
        if (null != this.centerTextView) {
            this.centerTextView.setText(content);
            this.centerTextView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置右边图标
     * @param resName   图标资源名称
     * @return  当前TitleBar
     */
    public TitleBar setRightIcon(String resName) {
        if (null != this.rightIconView) {
            this.rightIconView.setImageResource(ResourceUtils.getDrawableId(activity, resName));
            this.rightIconView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置右侧文本
     * @param content    文本内容
     * @return  当前TitleBar
     */
    public TitleBar setRightText(String content) {
        // Showing the right text hides the right icon; setRightIcon does not do the reverse, so
        // call setRightIconVisible(true) to switch back to the icon.
        if (null != this.rightTextView) {
            this.rightTextView.setText(content);
            this.rightTextView.setVisibility(View.VISIBLE);
            if (null != rightIconView) {
                this.rightIconView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * 设置左边可见
     * @param visible   是否可见
     * @return  当前TitleBar
     */
    public TitleBar setLeftVisible(boolean visible) {
        // Shows or hides the icon and text together; the single-view setters below change only one
        // of them.
        if (null != leftIconView) {
            leftIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (null != leftTextView) {
            leftTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 设置左边图标可见
     * @param visible   是否可见
     * @return  当前TitleBar
     */
    public TitleBar setLeftIconVisible(boolean visible) {
        if (null != leftIconView) {
            leftIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 设置左边文本可见
     * @param visible   是否可见
     * @return  当前TitleBar
     */
    public TitleBar setLeftTextVisible(boolean visible) {
        if (null != leftTextView) {
            leftTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 设置中间文本可见
     * @param visible   是否可见
     * @return  当前TitleBar
     */
    public TitleBar setCenterTextVisible(boolean visible) {
        if (null != centerTextView) {
            centerTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 设置右边图标可见
     * @param visible   是否可见
     * @return  当前TitleBar
     */
    public TitleBar setRightIconVisible(boolean visible) {
        // The text is set to the opposite state, but only when the icon exists. true gives icon
        // VISIBLE and text GONE; false gives icon GONE and text VISIBLE, so hiding the icon this
        // way shows the text.
        if (null != rightIconView) {
            rightIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (null != rightTextView) {
                rightTextView.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * 设置右边文本可见
     * @param visible   是否可见
     * @return  当前TitleBar
     */
    public TitleBar setRightTextVisible(boolean visible) {
        // Mirror of setRightIconVisible: true gives text VISIBLE and icon GONE, false gives text
        // GONE and icon VISIBLE.
        if (null != rightTextView) {
            rightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (null != rightIconView) {
                rightIconView.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * 隐藏TitleBar右边图标和文本
     * @return  当前TitleBar
     */
    public TitleBar hideRight() {
        // After init(), this is the only call that hides both right views at once; the right
        // visibility setters above leave one of them shown.
        if (null != rightTextView) {
            rightTextView.setVisibility(View.GONE);
        }
        if (null != rightIconView) {
            rightIconView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * These getters return the bound views, or null before init().
     */
    public ImageView getLeftIv() {
        return leftIconView;
    }

    public TextView getLeftTv() {
        return leftTextView;
    }

    public ImageView getRightIv() {
        return rightIconView;
    }

    public TextView getCenterTv() {
        return centerTextView;
    }

    public TextView getRightTv() {
        return rightTextView;
    }
}
