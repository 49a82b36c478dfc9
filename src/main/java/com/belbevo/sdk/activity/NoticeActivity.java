/*
 * Shows a NoticeFragment for a title, a URL and a notice type, all passed as extras and kept
 * across recreation. A notice type of 0 tells NoticeManager the notice is finished and closes the
 * screen at once.
 */
package com.belbevo.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.NoticeManager;
import com.belbevo.sdk.fragment.BaseFragment;
import com.belbevo.sdk.fragment.NoticeFragment;

public class NoticeActivity extends BaseFragmentActivity {

  public static final String TITLE_KEY = "Title";
  public static final String URL_KEY = "Url";
  public static final String NOTICE_TYPE_KEY = "NoticeType";

  public static void start(Context context, int noticeType, String url, String title) {
    Intent intent = new Intent(context, NoticeActivity.class);
    intent.putExtra(NOTICE_TYPE_KEY, noticeType);
    intent.putExtra(URL_KEY, url);
    intent.putExtra(TITLE_KEY, title);
    AppHelper.startActivity(context, intent);
  }

  private String title;
  private String url;
  private int noticeType;

  @Override
  protected String getLayoutResName() {
    return "belbevo_activity_notice";
  }

  @Override
  protected void readArguments(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      url = savedInstanceState.getString(URL_KEY);
      title = savedInstanceState.getString(TITLE_KEY);
      noticeType = savedInstanceState.getInt(NOTICE_TYPE_KEY);
    } else {
      url = getIntent().getStringExtra(URL_KEY);
      title = getIntent().getStringExtra(TITLE_KEY);
      // A missing type defaults to 1, so only an explicit 0 closes the screen.
      noticeType = getIntent().getIntExtra(NOTICE_TYPE_KEY, 1);
    }
    // This check also covers restored state. finishSafely only requests the finish, so onCreate
    // carries on and the fragment is still created and shown before the activity closes.
    if (noticeType == 0) {
      NoticeManager.getInstance().onFinish();
      finishSafely();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString(URL_KEY, url);
    outState.putString(TITLE_KEY, title);
    outState.putInt(NOTICE_TYPE_KEY, noticeType);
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
    return "NoticeFragment";
  }

  @Override
  protected String getContainerResName() {
    return "belbevo_container";
  }

  @Override
  protected BaseFragment createFragment(String tag) {
    return NoticeFragment.newInstance(this, title, url, noticeType);
  }
}
