/*
 * Base class for the demo screens. It opens the private SharedPreferences file "EwDemo" in
 * onCreate and offers typed save and read helpers on it. It also provides UI-thread wrappers for
 * dialogs, toasts and view visibility, an orientation check and a process exit. The preference
 * helpers dereference a field that is set only in onCreate, so a subclass must call super.onCreate
 * before using them, as WelcomeActivity does before initEvents reads its records.
 * hideNavigationBar is invoked from onStart, onResume and each regain of window focus, so a
 * subclass override runs at all three points.
 */
package com.belbevo.miaoyou.demo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {

    /** 是否隐藏底部虚拟导航栏 */
    private static final boolean HIDE_NAVIGATION = false;

    /** SP */
    private SharedPreferences mSharedPreferences;

    /**
     * This returns the activity itself, which is useful inside anonymous inner classes where this
     * refers to the inner object.
     */
    protected Activity getAct() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MODE_PRIVATE limits the file to this app. Every save and read helper below depends on
        // this assignment.
        mSharedPreferences = getSharedPreferences("EwDemo", Context.MODE_PRIVATE);
    }

    /**
     * 显示一个按钮的Dialog
     *
     * @param title 标题
     * @param msg   内容
     * @param yes   确定按钮
     */
    protected void showOneBtnDialog(final String title, final String msg, final String yes,
                                    final DialogInterface.OnClickListener listener) {
        // Posting through runOnUiThread lets callers on worker threads show the dialog. When
        // called on the UI thread, it runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                // A null or empty title or button text falls back to the built-in default label.
                builder.setTitle(TextUtils.isEmpty(title) ? "提示" : title);
                builder.setMessage(msg);
                String positiveButton = TextUtils.isEmpty(yes) ? "确定" : yes;
                // Without a caller listener, pressing the button just dismisses the dialog.
                DialogInterface.OnClickListener yesListener = listener != null ? listener
                        : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                builder.setPositiveButton(positiveButton, yesListener);
                // Because the dialog is not cancelable, back or an outside tap will not close it,
                // so the button is the only way out.
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    /**
     * 显示二个按钮的Dialog
     *
     * @param title 标题
     * @param msg   内容
     * @param left  左按钮
     * @param right 右按钮
     */
    protected void showTwoBtnDialog(final String title, final String msg, final String left,
                                    final DialogInterface.OnClickListener leftListener, final String right,
                                    final DialogInterface.OnClickListener rightListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setTitle(TextUtils.isEmpty(title) ? "提示" : title);
                builder.setMessage(msg);
                // The left text and listener go to the negative button and the right ones to the
                // positive button. Each has its own default label and dismiss-only listener.
                String leftButton = TextUtils.isEmpty(left) ? "取消" : left;
                DialogInterface.OnClickListener negativeListener = leftListener != null ? leftListener
                        : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                builder.setNegativeButton(leftButton, negativeListener);
                String rightButton = TextUtils.isEmpty(right) ? "确定" : right;
                DialogInterface.OnClickListener positiveListener = rightListener != null ? rightListener
                        : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                builder.setPositiveButton(rightButton, positiveListener);
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    /**
     * The activity is finished and the home screen is requested, then System.exit(0) ends the
     * whole process. Code placed after that call would not run.
     */
    protected void exitGame() {
        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(0);
    }

    protected void showView(final View view) {
        // Returning on null before posting means the runnable never dereferences a null view.
        if (view == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void hideView(final View view, final boolean gone) {
        if (view == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When gone is true, the view stops taking layout space. Otherwise it stays
                // invisible but keeps its space.
                view.setVisibility(gone ? View.GONE : View.INVISIBLE);
            }
        });
    }

    protected void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every toast carries the "Demo: " prefix and uses the long duration.
                Toast.makeText(BaseActivity.this, "Demo: " + msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected boolean isPortrait() {
        // Any orientation other than portrait, including landscape or undefined, gives false.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideNavigationBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This acts only when focus is gained, for example after a dialog over the window closes.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    protected void hideNavigationBar() {
    }

    /**
     * 原生SP存取
     */
    protected void saveStringToSP(final String key, final String value) {
        // apply updates the in-memory values at once, so a read right after sees them. The disk
        // write happens asynchronously and reports no failure.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    protected String getStringFromSP(final String key, final String defaultValue) {
        // The default is returned when the key is absent. A key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return mSharedPreferences.getString(key, defaultValue);
    }

    protected void saveIntegerToSP(final String key, final int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    protected int getIntFromSP(final String key, final int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    protected void saveFloatToSP(final String key, final float value) {
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    protected float getFloatFromSP(final String key, final float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    protected void saveBooleanToSP(final String key, final boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    protected boolean getBooleanFromSP(final String key, final boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }
}
