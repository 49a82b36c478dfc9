/*
 * Concrete web page with a title bar, opened with a title, a URL and a showExit flag. newInstance
 * stores these in the arguments, and initData reads them from saved state when it exists, else
 * from the arguments. onSaveInstanceState writes them back so recreation restores them.
 * loadContent loads the stored URL, and exit either finishes the activity at once or, with
 * showExit set, first asks through a cancel/confirm dialog.
 */
package com.belbevo.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class CommonWebFragment extends BaseCommonWebWithTitleBarFragment {
    public static final String FRAGMENT_NAME = "CommonWebFragment";
    protected static final String TITLE_KEY="Title";
    protected static final String URL_KEY="Url";
    protected static final String SHOW_EXIT_KEY = "ShowExit";

    protected String url;
    protected String title;
    protected boolean showExit;

    public static BaseFragment newInstance(Context context,String title,String url,boolean showExit){
        // The values go into the arguments bundle so the framework keeps them across recreation.
        Bundle args = new Bundle();
        args.putString(TITLE_KEY,title);
        args.putString(URL_KEY,url);
        args.putBoolean(SHOW_EXIT_KEY,showExit);
        BaseFragment fragment = new CommonWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if(savedInstanceState != null){
            title = savedInstanceState.getString(TITLE_KEY);
            url = savedInstanceState.getString(URL_KEY);
            showExit = savedInstanceState.getBoolean(SHOW_EXIT_KEY, false);
        } else {
            // Without saved state, getArguments must hold these keys, as newInstance provides; a
            // missing boolean reads as false.
            title = getArguments().getString(TITLE_KEY);
            url = getArguments().getString(URL_KEY);
            showExit = getArguments().getBoolean(SHOW_EXIT_KEY, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(TITLE_KEY,title);
        outState.putString(URL_KEY,url);
        outState.putBoolean(SHOW_EXIT_KEY, showExit);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getFragmentName() {
        return FRAGMENT_NAME;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected void loadContent() {
        webView.loadUrl(url);
    }

    @Override
    protected void exit() {
        if (!showExit) {
            // 直接退出
            finishActivity();
        } else {
            // The cancel button only dismisses the dialog; the confirm button finishes the
            // activity.
            showConfirmDialog(getString("belbevo_exit_tip"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivity();
                }
            });
        }
    }

    @Override
    protected boolean isFullScreen() {
        // Passed to NavigationBarHelper in onViewCreated.
        return true;
    }
}
