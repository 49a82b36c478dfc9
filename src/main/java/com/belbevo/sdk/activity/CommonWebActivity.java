/*
 * Shows a CommonWebFragment for a title and URL, with an optional exit flag, inside
 * belbevo_container. The three values arrive as Intent extras, are kept across recreation through
 * the saved Bundle, and are read before the base class creates the fragment. Immersive mode is
 * enabled for this screen.
 */
package com.belbevo.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.fragment.BaseFragment;
import com.belbevo.sdk.fragment.CommonWebFragment;

public class CommonWebActivity extends BaseFragmentActivity {

  private static final String TITLE_KEY = "Title";
  private static final String URL_KEY = "Url";
  private static final String SHOW_EXIT_KEY = "ShowExit";

  /**
   * start always passes showExit as false; only startWithExit can set it.
   */
  public static void start(Context context, String title, String path) {
    startWithExit(context, title, path, false);
  }

  public static void startWithExit(Context context, String title, String path, boolean showExit) {
    Intent intent = new Intent(context, CommonWebActivity.class);
    intent.putExtra(TITLE_KEY, title);
    intent.putExtra(URL_KEY, path);
    intent.putExtra(SHOW_EXIT_KEY, showExit);
    AppHelper.startActivity(context, intent);
  }

  protected String title;
  protected String url;
  protected boolean showExit;

  @Override
  protected String getLayoutResName() {
    return "belbevo_activity_common_web";
  }

  @Override
  protected void readArguments(Bundle savedInstanceState) {
    // Saved state takes precedence. From the Intent, a missing showExit defaults to false, and a
    // missing title or URL stays null.
    if (savedInstanceState != null) {
      title = savedInstanceState.getString(TITLE_KEY);
      url = savedInstanceState.getString(URL_KEY);
      showExit = savedInstanceState.getBoolean(SHOW_EXIT_KEY);
    } else {
      title = getIntent().getStringExtra(TITLE_KEY);
      url = getIntent().getStringExtra(URL_KEY);
      showExit = getIntent().getBooleanExtra(SHOW_EXIT_KEY, false);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString(TITLE_KEY, title);
    outState.putString(URL_KEY, url);
    outState.putBoolean(SHOW_EXIT_KEY, showExit);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void initViews() {

  }

  @Override
  protected void initListeners() {

  }

  @Override
  protected String getDefaultFragmentTag() {
    return "CommonWebFragment";
  }

  @Override
  protected String getContainerResName() {
    return "belbevo_container";
  }

  @Override
  protected BaseFragment createFragment(String tag) {
    // Every tag yields the same web fragment, built from the fields that readArguments set.
    return CommonWebFragment.newInstance(this, title, url, showExit);
  }

  @Override
  protected boolean isImmersiveEnabled() {
    return true;
  }
}
