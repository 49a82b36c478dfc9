/*
 * Base for the SDK's fragments on the platform Fragment class. onCreateView binds the host
 * activity, which must implement BackHandler and may implement FragmentHost, and restores the
 * saved hidden state. It then calls initData, inflates the layout named by getLayoutResName and
 * calls initViews; onViewCreated follows with setupContent. Resources are looked up by name
 * through ResourceUtils. It also wraps fragment switching through FragmentHost, dialogs through
 * SDKDialog, toasts, and one lazily built loading dialog that is shown and hidden on the UI
 * thread.
 */
package com.belbevo.sdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.ui.view.LoadingDialog;
import com.belbevo.sdk.ui.view.SDKDialog;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.ScreenUtils;
import com.belbevo.sdk.util.ToastUtils;

public abstract class BaseFragment extends Fragment {
    /**
     * Bundle key holding whether the fragment was hidden; it is written in onSaveInstanceState and
     * read in setupHost.
     */
    private static final String HIDDEN_STATE_KEY = "hidden_state";
    protected Activity activity;
    protected Handler handler;
    protected BackHandler backHandler;
    protected FragmentHost fragmentHost;
    /**
     * Built on the first show and set to null once it is dismissed, so the next show builds a new
     * one with that call's message.
     */
    private LoadingDialog loadingDialog;


    // 生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupHost runs first so that activity and handler are set before initData and initViews
        // use them.
        setupHost(savedInstanceState);
        // 初始化变量
        initData(savedInstanceState);
        // 布局
        final View rootView = inflater.inflate(layout(getLayoutResName()), null, false);
        // 初始化view
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    protected void setupHost(Bundle savedInstanceState) {
        activity = getActivity();
        handler = new Handler(Looper.getMainLooper());
        // 绑定activity
        if (!(activity instanceof BackHandler)) {
            // Every host must implement BackHandler, because onStart and onHiddenChanged call
            // backHandler without a null check.
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }
        backHandler = (BackHandler) activity;
        // fragmentHost stays null for other hosts, and the switching helpers below call it
        // directly, so they need a FragmentHost.
        if (activity instanceof FragmentHost)
            fragmentHost = (FragmentHost) activity;
        // 恢复隐藏状态
        if (savedInstanceState != null){
            // On recreation, the saved hidden flag is applied again in its own transaction, so a
            // fragment that was hidden stays hidden.
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (savedInstanceState.getBoolean(HIDDEN_STATE_KEY)) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化内容
        setupContent(savedInstanceState);
    }

    /** 当Fragment显示或隐藏时调用 */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible marks this fragment as selected; hiding leaves the choice to
        // whichever fragment is shown next.
        if (!hidden) {
            backHandler.setSelectedFragment(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super, and read back in setupHost on recreation.
        outState.putBoolean(HIDDEN_STATE_KEY, isHidden());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start also marks this fragment as selected, so the most recently started one wins
        // even without a hide or show.
        backHandler.setSelectedFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 退出及倒退逻辑
    public abstract void handleBackPressed();

    /**
     * By default exit finishes the host activity; CommonWebFragment overrides it to ask first.
     */
    protected void exit() {
        finishActivity();
    }

    public boolean canExit() {
        return true;
    }

    /** 切换Fragment */
    protected void showFragmentByTag(String tag){
        // Both lookups go through the host's getOrCreateFragment; this one adds or shows without
        // replacing and without using the back stack.
        BaseFragment fragment = findFragmentByTag(tag);
        openFragment(fragment);
    }

    protected void openFragmentByTag(String tag,boolean replace) {
        BaseFragment fragment = findFragmentByTag(tag);
        replaceFragment(fragment,replace);
    }

    protected void openFragment(BaseFragment target) {
        addFragment(target, false, false);
    }

    protected void replaceFragment(BaseFragment target,boolean replace){
        addFragment(target,replace,false);
    }

    /** 添加Fragment */
    protected void addFragment(BaseFragment target, boolean replace, boolean addToBackStack) {
        // Needs a host that implements FragmentHost, because fragmentHost is not checked for null.
        fragmentHost.showFragment(target, replace, addToBackStack);
    }


    protected BaseFragment findFragmentByTag(String tag) {
        return fragmentHost.getOrCreateFragment(tag);
    }

    protected abstract void initData(Bundle savedInstanceState);

    public abstract String getFragmentName();

    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    protected abstract void setupContent(Bundle savedInstanceState);

    protected abstract String getLayoutResName();


    /** toast */
    protected void showToast(String msg) {
        ToastUtils.show(activity, msg);
    }

    protected void showToastWithDuration(String msg, boolean showLong) {
        ToastUtils.show(activity, msg, showLong);
    }

    /** 资源id获取 */
    protected <T extends View> T findViewByResName(String resName) {
        return ResourceUtils.findView(activity, resName);
    }

    protected <T extends View> T findViewIn(View parent, String resName) {
        return ResourceUtils.findView(parent, resName);
    }

    protected <T extends View> T inflateView(String resName, ViewGroup root) {
        return ResourceUtils.inflate(activity, resName, root);
    }

    protected int layout(String resName) {
        return ResourceUtils.getLayoutId(activity, resName);
    }

    protected Drawable getDrawable(String resName) {
        return ResourceUtils.getDrawable(activity, resName);
    }

    protected int getDrawableId(String resName) {
        return ResourceUtils.getColorOrDrawableId(activity, resName);
    }

    protected String getString(String resName) {
        return ResourceUtils.getString(activity, resName);
    }

    /** 字符串格式化 */
    protected String getStringFormatted(String resName, Object... args) {
        return ResourceUtils.getFormattedString(activity, resName, args);
    }

    protected int anim(String resName) {
        return ResourceUtils.getAnimId(activity, resName);
    }

    protected int style(String resName) {
        return ResourceUtils.getStyleId(activity, resName);
    }

    protected int getColor(String resName) {
        return ResourceUtils.getColorOrDimenId(activity, resName);
    }

    protected ColorStateList colorState(String resName) {
        return ResourceUtils.getColorStateList(activity, resName);
    }

    protected int integer(String resName) {
        return ResourceUtils.getIntegerId(activity, resName);
    }

    protected int raw(String resName) {
        return ResourceUtils.getRawId(activity, resName);
    }


    /*****************
     * 以下为UI相关操作
     *****************/
    protected void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** 隐藏 */
    protected void setViewGone(View view, boolean gone) {
        if (view != null) {
            // true gives GONE, which frees the space; false gives INVISIBLE, which keeps it.
            view.setVisibility(gone ? View.GONE : View.INVISIBLE);
        }
    }

    /** 获取textView的值 */
    protected String getTextOf(EditText view) {
        // A null view gives "" instead of failing.
        if (view == null) return "";
        return view.getText().toString();
    }

    /** 是否是竖屏 */
    protected boolean isPortrait() {
        return ScreenUtils.isPortrait(activity);
    }

    protected void finishActivity() {
        // Does nothing when the activity is already finishing; finish is posted through
        // runOnUiThread, so callers may be on any thread.
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }


    /** Tips对话框 */
    protected void showMessage(CharSequence msg) {
        showDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /** 弹窗提示并退出 */
    protected void showMessageAndExit(CharSequence msg) {
        showDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exit();
            }
        });
    }

    protected void showTitledDialog(String title, CharSequence msg, DialogInterface.OnClickListener left) {
        // The single button uses the belbevo_sure string.
        showTitledButtonDialog(title, msg, getString("belbevo_sure"), left);
    }

    protected void showDialog(CharSequence msg, DialogInterface.OnClickListener left) {
        showTitledButtonDialog(null, msg, getString("belbevo_sure"), left);
    }

    protected void showConfirmDialog(CharSequence msg, DialogInterface.OnClickListener left,DialogInterface.OnClickListener right){
        // The left button is labelled cancel and the right button sure.
        showConfirmDialogWithButtons(msg,getString("belbevo_cancel"),left,getString("belbevo_sure"),right);
    }

    protected void showDialogWithButton(CharSequence msg, String btn, DialogInterface.OnClickListener listener) {
        showTitledButtonDialog(null, msg, btn, listener);
    }

    protected void showConfirmDialogWithButtons(CharSequence msg, String leftbtn, DialogInterface.OnClickListener left,String rightbtn, DialogInterface.OnClickListener right){
        showFullDialog(null, msg, leftbtn, left,rightbtn,right);
    }

    protected void showTitledButtonDialog(String title, CharSequence msg, String btn, DialogInterface.OnClickListener listener) {
        SDKDialog.showTitledButtonDialog(activity, title, msg, btn, listener);
    }

    protected void showFullDialog(String title, CharSequence msg, String leftBtn, DialogInterface.OnClickListener left, String rightBtn, DialogInterface.OnClickListener right) {
        SDKDialog.showTitledDualDialog(activity, title, msg, leftBtn, left, rightBtn, right);
    }

    protected void showLoading() {
        showLoadingWithMessage(null);
    }

    /** 显示带消息的Dialog */
    protected void showLoadingWithMessage(final String message) {
        // 检测activity是否正常存活
        if (!AppHelper.isActivityAlive(activity)) return;

        // Returns early when the activity is not alive. A dialog that already exists keeps its
        // first message until hideLoading clears it, and a second show while it is visible does
        // nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog.LoadingDialogBuilder(activity)
                            .setMessage(message)
                            .create();
                }
                if (loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog.show();
            }
        });
    }

    /** 隐藏加载Dialog */
    protected void hideLoading() {
        // 检测activity是否正常存活
        if(!AppHelper.isActivityAlive(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a showing dialog is dismissed and cleared; one that was created but is not
                // showing is kept for reuse.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

}
