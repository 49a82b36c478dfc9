/*
 * Runs a sample game screen on the SDK singleton: it reads app id, init key, packet id and debug
 * mode from the launching intent or saved state, then starts SDK init in onCreate and shows the
 * login button once init succeeds. Login and switch-account callbacks store the UserInfo and run a
 * simulated one-second load before showing the role panel and an info text; the logout notice
 * clears the user and returns to the login view. onClick routes each button to login, pay, role
 * event reports, the user center, identifier dialogs, bonus points or exit.
 */
package com.belbevo.miaoyou.demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevo.miaoyou.demo.utils.BaseActivity;
import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.open.BonusConfig;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.InitConfig;
import com.belbevo.sdk.open.InitListener;
import com.belbevo.sdk.open.InitResult;
import com.belbevo.sdk.open.LoginListener;
import com.belbevo.sdk.open.PayConfig;
import com.belbevo.sdk.open.PayListener;
import com.belbevo.sdk.open.PayResult;
import com.belbevo.sdk.open.UserInfo;

/**
 * Demo host for the BelbeVo singleton. Every lifecycle callback is forwarded to the SDK, init
 * starts in onCreate, and login views appear only after init succeeds.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Ewan_Demo_MainActivity";

    /**
     * These keys are read from both the launching Intent extras and the saved-instance Bundle, so
     * whoever starts this activity must use these names.
     */
    public static final String KEY_APP_ID = "APP_ID";
    public static final String KEY_INIT_KEY = "INIT_KEY";
    public static final String KEY_PACKET_ID = "PACKET_ID";
    public static final String KEY_DEBUG_MODE = "DEBUG_MODE";

    private EditText priceEt;
    private View containerView;
    private View loadingView;
    private TextView titleTv;
    private Button loginBtn;
    private TextView infoTv;

    private String mAppId;
    private String mInitKey;
    private String mPacketId;
    /**
     * Defaults to 1 when neither the intent nor the saved state holds it. It is passed unchanged
     * to InitConfig and shown in the info text.
     */
    private int mDebugMode;
    /**
     * Null until a login or switch-account success, and set back to null by the logout notice;
     * showBonusPoints and getInfoContent check it before use.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initData(savedInstanceState);
        initViews();
        initEvents();
    }

    private void initData(Bundle savedInstanceState) {
        // After a recreation the saved Bundle wins over the intent; any string missing from either
        // source stays null.
        if (savedInstanceState != null) {
            mAppId = savedInstanceState.getString(KEY_APP_ID);
            mInitKey = savedInstanceState.getString(KEY_INIT_KEY);
            mPacketId = savedInstanceState.getString(KEY_PACKET_ID);
            mDebugMode = savedInstanceState.getInt(KEY_DEBUG_MODE, 1);
        } else {
            mAppId = getIntent().getStringExtra(KEY_APP_ID);
            mInitKey = getIntent().getStringExtra(KEY_INIT_KEY);
            mPacketId = getIntent().getStringExtra(KEY_PACKET_ID);
            mDebugMode  = getIntent().getIntExtra(KEY_DEBUG_MODE, 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The SDK receives the same outState Bundle, so its saved state and these four values are
        // restored together in the next onCreate.
        BelbeVo.getInstance().onSaveInstanceState(this, outState);
        outState.putString(KEY_APP_ID, mAppId);
        outState.putString(KEY_INIT_KEY, mInitKey);
        outState.putString(KEY_PACKET_ID, mPacketId);
        outState.putInt(KEY_DEBUG_MODE, mDebugMode);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        containerView = findViewById(R.id.demo_container);
        loadingView = findViewById(R.id.demo_loading);
        titleTv = findViewById(R.id.demo_tip_title_tv);
        infoTv = findViewById(R.id.demo_info);
        infoTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // On down and move this stops the parent from intercepting, so the info text can scroll
        // inside a scrolling parent; on up it lets the parent intercept again. Returning false
        // leaves the event to the text view's own scrolling movement method.
        infoTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN
                        || motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        priceEt = findViewById(R.id.demo_price_et);

        loginBtn = findViewById(R.id.demo_login_btn);
        loginBtn.setOnClickListener(this);
        findViewById(R.id.demo_user_center_btn).setOnClickListener(this);
        findViewById(R.id.demo_switch_account_btn).setOnClickListener(this);
        findViewById(R.id.demo_pay_btn).setOnClickListener(this);

        findViewById(R.id.demo_collect_create_role_btn).setOnClickListener(this);
        findViewById(R.id.demo_collect_login_role_btn).setOnClickListener(this);
        findViewById(R.id.demo_collect_lv_up_btn).setOnClickListener(this);
        findViewById(R.id.demo_collect_logout_role_btn).setOnClickListener(this);

        findViewById(R.id.demo_bind_reward_btn).setOnClickListener(this);
        findViewById(R.id.demo_verify_reward_btn).setOnClickListener(this);

        findViewById(R.id.demo_exit_btn).setOnClickListener(this);
        findViewById(R.id.demo_uuId_Btn).setOnClickListener(this);
        findViewById(R.id.demo_oaId_Btn).setOnClickListener(this);
        findViewById(R.id.demo_red_packet_btn).setOnClickListener(this);
    }

    private void initEvents() {
        // Forwards onCreate to the SDK before init starts, in line with the other lifecycle
        // callbacks forwarded below.
        BelbeVo.getInstance().onCreate(this);
        doSDKInit();
    }

    private void doSDKInit() {
        // Values can be null when the launching intent lacked the extras; they are passed to the
        // SDK as they are.
        InitConfig config = new InitConfig(mAppId, mInitKey, mPacketId);
        config.setDebugMode(mDebugMode);
        BelbeVo.getInstance().init(this, config, new InitListener() {
            @Override
            public void onSuccess(InitResult initResult) {
                showToast("Demo:初始化成功！AppId: " + BelbeVo.getInstance().getAppId());
                // showLoginViews wraps its view changes in runOnUiThread, so it works whichever
                // thread this callback runs on.
                showLoginViews();
            }

            @Override
            public void onFail(String msg) {
                showToast("Demo:初始化失败: " + msg);
            }
        });
    }

    protected void doSDKLogin() {
        BelbeVo.getInstance().login(this, new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                // The stored user feeds getCollectInfo, showBonusPoints and the info text built
                // after the simulated load.
                mUserInfo = userInfo;
                showToast("Demo:登入成功\n加载数据角色！");
                showUserView(false);
            }

            @Override
            public void onLoginCancel() {
                showToast("Demo:取消登入");
            }

            @Override
            public void onLoginFail(String msg) {
                showToast("Demo:登入失败 msg = " + msg);
            }

            @Override
            public void onNoticeGameToSwitchAccount() {
                // The logout notice clears the user and returns to the login button;
                // showLoginViews also empties and hides the info text.
                mUserInfo = null;
                showToast("Demo:用户退出登录, 游戏回到登入页面");
                showLoginViews();
            }

            @Override
            public void onSwitchAccountSuccess(UserInfo userInfo) {
                mUserInfo = userInfo;
                showToast("切换帐号成功\n先释放旧角色，再重新加载游戏角色！");
                showUserView(true);
            }
        });
    }

    private void doSDKPay() {
        // A parse failure leaves price at 0, so empty or non-numeric input takes the same path as
        // a non-positive amount. For example, "abc" gives 0 and "-5" gives -5; both show the toast
        // and return before any pay call.
        int price = 0;
        try {
            price = Integer.parseInt(priceEt.getText().toString());
        } catch (Exception ignored) {

        }

        if (price <= 0) {
            showToast("支付金额");
            return;
        }

        PayConfig config = getPayConfig(price);

        BelbeVo.getInstance().pay(this, config, new PayListener() {
            @Override
            public void onFinished(PayResult payResult) {
                showToast("Demo:支付完成！");
            }

            @Override
            public void onCancel() {
                showToast("Demo:取消支付！");
            }

            @Override
            public void onFail(String s) {
                showToast("Demo:支付失败！");
            }
        });
    }

    /**
     * The item count is ten times the price: price 6 gives price "6" and quantity 60. Custom info
     * joins the app id and the current time in milliseconds, so orders placed at different moments
     * get different values. Sign, server id and role id are fixed strings here and do not read the
     * server and role edit texts.
     */
    private PayConfig getPayConfig(int price) {
        PayConfig payConfig = new PayConfig();
        payConfig.setPrice(String.valueOf(price)); // 支付的金额
        payConfig.setProductName("元宝");  // 道具名称
        payConfig.setProductId("1001"); // 产品id
        payConfig.setQuantity(price * 10); // 购买的产品数量
        payConfig.setCustomInfo(mAppId + "-" + System.currentTimeMillis()); // 用户请求的自定义信息
        payConfig.setSign("1");
        payConfig.setServerId("1");       // 区服id
        payConfig.setRoleId("1");       // 角色id

        return payConfig;
    }

    /**
     * Every branch fills the same fields from mUserInfo and the edit texts and differs only in
     * event type and level: create and login use level 1, level-up and exit use level 2. Any other
     * type falls to the login branch. mUserInfo is read without a null check, so these reports
     * expect a logged-in user.
     */
    private CollectInfo getCollectInfo(int collectType) {
        CollectInfo collectInfo = new CollectInfo();
        switch (collectType) {
            case CollectInfo.EVENT_ROLE_CREATE:
                collectInfo.setEventType(CollectInfo.EVENT_ROLE_CREATE);
                collectInfo.setOpenId(mUserInfo.getOpenId());
                collectInfo.setRoleId(getRoleId());
                collectInfo.setRoleName(getRoleName());
                collectInfo.setServerId(getServerId());
                collectInfo.setServerName(getServerName());
                collectInfo.setLevel("1");
                collectInfo.setExtra("");
                break;
            case CollectInfo.EVENT_ROLE_LEVEL_UP:
                collectInfo.setEventType(CollectInfo.EVENT_ROLE_LEVEL_UP);
                collectInfo.setOpenId(mUserInfo.getOpenId());
                collectInfo.setRoleId(getRoleId());
                collectInfo.setRoleName(getRoleName());
                collectInfo.setServerId(getServerId());
                collectInfo.setServerName(getServerName());
                collectInfo.setLevel("2");
                collectInfo.setExtra("");
                break;
            case CollectInfo.EVENT_ROLE_EXIT:
                collectInfo.setEventType(CollectInfo.EVENT_ROLE_EXIT);
                collectInfo.setOpenId(mUserInfo.getOpenId());
                collectInfo.setRoleId(getRoleId());
                collectInfo.setRoleName(getRoleName());
                collectInfo.setServerId(getServerId());
                collectInfo.setServerName(getServerName());
                collectInfo.setLevel("2");
                collectInfo.setExtra("");
                break;
            default:
                collectInfo.setEventType(CollectInfo.EVENT_ROLE_LOGIN);
                collectInfo.setOpenId(mUserInfo.getOpenId());
                collectInfo.setRoleId(getRoleId());
                collectInfo.setRoleName(getRoleName());
                collectInfo.setServerId(getServerId());
                collectInfo.setServerName(getServerName());
                collectInfo.setLevel("1");
                collectInfo.setExtra("");
                break;
        }
        return collectInfo;
    }

    /**
     * Looks up the edit text on each call and returns its text at that moment, so the reports
     * always use the value currently typed.
     */
    private String getServerId() {
        final EditText serverIdEt = findViewById(R.id.demo_server_id_et);
        return serverIdEt.getText().toString();
    }

    private String getServerName() {
        final EditText serverNameEt = findViewById(R.id.demo_server_name_et);
        return serverNameEt.getText().toString();
    }

    private String getRoleId() {
        final EditText roleIdEt = findViewById(R.id.demo_role_id_et);
        return roleIdEt.getText().toString();
    }

    private String getRoleName() {
        final EditText roleNameEt = findViewById(R.id.demo_role_name_et);
        return roleNameEt.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so a click from a view not listed here does nothing.
        switch (v.getId()) {
            case R.id.demo_login_btn:
                doSDKLogin();
                break;
            case R.id.demo_switch_account_btn:
                BelbeVo.getInstance().switchAccount(this);
                break;
            case R.id.demo_pay_btn:
                doSDKPay();
                break;
            case R.id.demo_collect_create_role_btn:
                BelbeVo.getInstance().collectData(this, getCollectInfo(CollectInfo.EVENT_ROLE_CREATE));
                break;
            case R.id.demo_collect_login_role_btn:
                BelbeVo.getInstance().collectData(this, getCollectInfo(CollectInfo.EVENT_ROLE_LOGIN));
                break;
            case R.id.demo_collect_lv_up_btn:
                BelbeVo.getInstance().collectData(this, getCollectInfo(CollectInfo.EVENT_ROLE_LEVEL_UP));
                break;
            case R.id.demo_collect_logout_role_btn:
                BelbeVo.getInstance().collectData(this, getCollectInfo(CollectInfo.EVENT_ROLE_EXIT));
                break;
            case R.id.demo_bind_reward_btn:
                doSDKBindReward();
                break;
            case R.id.demo_verify_reward_btn:
                doSDKVerifyReward();
                break;
            case R.id.demo_exit_btn:
                showExitDialog();
                break;
            case R.id.demo_user_center_btn:
                BelbeVo.getInstance().showUserCenter(this);
                break;
            case R.id.demo_uuId_Btn:
                // The dialog shows the UUID as the SDK returns it at click time; the single button
                // only dismisses it.
                showOneBtnDialog("UUID", BelbeVo.getInstance().getSdkUUID(), "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.demo_oaId_Btn:
                showOneBtnDialog("OAID", BelbeVo.getInstance().getOAID(), "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.demo_red_packet_btn:
                showBonusPoints();
                break;
        }
    }

    /**
     * Does nothing when no user is logged in. The server and role fields come from the login-type
     * CollectInfo, which means from the edit texts at click time.
     */
    private void showBonusPoints() {
        if (mUserInfo == null) {
            return;
        }
        CollectInfo collectInfo = this.getCollectInfo(CollectInfo.EVENT_ROLE_LOGIN);
        BonusConfig config = new BonusConfig();
        config.setOpenId(mUserInfo.getOpenId());
        config.setServerId(collectInfo.getServerId());
        config.setServerName(collectInfo.getServerName());
        config.setRoleId(collectInfo.getRoleId());
        config.setRoleName(collectInfo.getRoleName());
        BelbeVo.getInstance().showBonusPoints(MainActivity.this, config);
    }

    private void doSDKBindReward() {}

    private void doSDKVerifyReward() {}

    /**
     * Each lifecycle override below calls super first and then forwards the same event to the SDK
     * singleton.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BelbeVo.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BelbeVo.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BelbeVo.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BelbeVo.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BelbeVo.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BelbeVo.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is forwarded to the SDK alongside the activity's own handling in super.
        BelbeVo.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The SDK receives every activity result unfiltered, so it can pick out the request codes
        // of screens it launched itself.
        BelbeVo.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BelbeVo.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BelbeVo.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Back presses go through the SDK exit flow instead of finishing the activity directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    public void showExitDialog() {
        // Only onGameExit ends the game, through exitGame; onShowGameExitDialog is left empty
        // here.
        BelbeVo.getInstance().showExit(this, new ExitListener() {
            @Override
            public void onGameExit() {
                exitGame();
            }

            @Override
            public void onShowGameExitDialog() {

            }

        });
    }

    /**
     * Back at the login step: only the login button stays visible, and the loading view, role
     * panel and info text are hidden.
     */
    private void showLoginViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginBtn.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                containerView.setVisibility(View.GONE);
                hideInfoView();
            }
        });
    }

    /**
     * First shows the loading view with a title chosen by isSwitchAccount, then one second later
     * hides it and shows the role panel and info text.
     */
    private void showUserView(final boolean isSwitchAccount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginBtn.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.GONE);
                if (isSwitchAccount) {
                    titleTv.setText("模拟重新加载数据角色中，请稍候...");
                } else {
                    titleTv.setText("模拟加载数据角色中，请稍候...");
                }

                // The Handler is bound to the main looper, so the delayed block also runs on the
                // UI thread; it reads mUserInfo when it runs, not when it was posted.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginBtn.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        containerView.setVisibility(View.VISIBLE);
                        showInfoView();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Returns an empty string for a null user; otherwise it combines SDK identifiers, the debug
     * mode and user fields, one per line.
     */
    private String getInfoContent(UserInfo userInfo) {
        if (userInfo == null){
            return "";
        }
        return "OAID: " + BelbeVo.getInstance().getOAID()  + "\n"
                + "UUID: " + BelbeVo.getInstance().getSdkUUID() + "\n"
                + "AppId: " + BelbeVo.getInstance().getAppId() + "\n"
                + "TpUid: " + BelbeVo.getInstance().getTpUid() + "\n"
                + "Mode: " + mDebugMode + "\n"
                + "OpenId: " + userInfo.getOpenId() + "\n"
                + "ZoneId: " + userInfo.getAreaId() + "\n"
                + "Birthday: " + userInfo.getBirthday();
    }

    private void showInfoView() {
        infoTv.setText(getInfoContent(mUserInfo));
        infoTv.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the text as well as hiding the view keeps the previous user's data out of the view
     * until showInfoView refills it.
     */
    private void hideInfoView() {
        infoTv.setText("");
        infoTv.setVisibility(View.GONE);
    }
}
