/*
 * Shows the configured notice screen after init or after login and reports completion through a
 * callback. The init path handles notice types 1 and 3, and the login path types 2 and 4; any
 * other type answers the callback at once on the UI thread. showNotice checks shouldShowNotice,
 * stores the callback, launches NoticeActivity and counts the showing in prefs, and onFinish later
 * delivers the stored callback. Types 1 and 2 are limited per day by the configured display count,
 * while 3 and 4 skip that limit.
 */
package com.belbevo.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.belbevo.sdk.activity.NoticeActivity;
import com.belbevo.sdk.bean.InitData;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.util.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公告管理类
 */
public class NoticeManager {
    private static final String TAG = NoticeManager.class.getSimpleName();
    private static NoticeManager instance;
    /**
     * Static and shared by the init and login paths. showNotice overwrites it and onFinish reads
     * it, so only the callback of the latest shown notice is answered.
     */
    private static SimpleCallback<Void> noticeCallback;
    /**
     * 初始化类公告
     */
    private static final int TYPE_INIT = 0;
    /**
     * 登录类公告
     */
    private static final int TYPE_LOGIN = 1;

    private NoticeManager() {

    }

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /**
     * 初始化成功后即弹出公告
     *
     * @param context           上下文
     * @param noticeCallback    结束回调
     */
    public void showNoticeOnInit(final Context context, final SimpleCallback<Void> noticeCallback) {
        int type = ConfigManager.getInstance().getInitData(context).getNoticeType();
        if (type == 1 || type == 3) {
            showNotice(context, TYPE_INIT, noticeCallback);
        } else {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noticeCallback.callback(null);
                }
            });
        }
    }

    /**
     * 用户登录完成后弹出公告
     *
     * @param context       上下文
     * @param noticeCallback 结束回调
     */
    public void showNoticeOnLogin(final Context context, final SimpleCallback<Void> noticeCallback) {
        int type = ConfigManager.getInstance().getInitData(context).getNoticeType();
        if (type == 2 || type == 4) {
            showNotice(context, TYPE_LOGIN, noticeCallback);
        } else {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noticeCallback.callback(null);

                }
            });
        }
    }

    /**
     * 弹出公告Activity
     * @param context        上下文
     * @param type           公告类型, 0: init, 1:login
     * @param noticeCallback 结束回调
     */
    private void showNotice(Context context, int type, final SimpleCallback<Void> noticeCallback) {
        // When the notice is skipped, the callback still runs on the UI thread, so callers are
        // answered without waiting for a screen.
        if (shouldShowNotice(context, type)) {
            this.noticeCallback = noticeCallback;
            InitData initData = ConfigManager.getInstance().getInitData(context);
            int noticeType = initData.getNoticeType();
            String noticeUrl = initData.getNoticeUrl();
            NoticeActivity.start(context, noticeType, noticeUrl, initData.getNoticeTitle());
            // The showing is recorded right after launch, for types 3 and 4 too, though those
            // ignore the count.
            recordNoticeShown(context, type);
        } else {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noticeCallback.callback(null);
                }
            });
        }
    }

    /**
     * 是否应该显示公告
     * 公告类型不为0且url不为空时显示; 类型为3或4时总是显示, 其它类型受当天显示次数限制
     *
     * @param context   上下文
     * @param type      公告类型, 0: init, 1:login
     * @return          result
     */
    private boolean shouldShowNotice(Context context, int type) {
        //公告类型
        int noticeType = ConfigManager.getInstance().getInitData(context).getNoticeType();
        //公告地址
        String noticeUrl = ConfigManager.getInstance().getInitData(context).getNoticeUrl();
        //判断是否Url不为空或者类型为0
        if (noticeType == 0 || TextUtils.isEmpty(noticeUrl)) {
            return false;
        }
        //类型不为3或4时按当天显示次数判断
        if (!(noticeType == 3 || noticeType == 4) || TextUtils.isEmpty(noticeUrl)) {

            // The prefs record is the yyyyMMdd date, a dash and the count, kept under separate
            // keys for init and login.
            String spKey;
           //如果是登录的方式
            if(type == TYPE_LOGIN){
                spKey = "notice_login_count";
            }else {
                spKey = "notice_init_count";
            }
            try {
                //获取时间
                SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String dateStr = sd.format(new Date(System.currentTimeMillis()));
                String record = PrefsUtils.getString(spKey, "");
                // No record, or a record from an earlier day, means nothing has been shown today.
                if(TextUtils.isEmpty(record) || !record.startsWith(dateStr)){
                    return true;
                }
                // For example, with a display count of 3 and a record of today's date ending in
                // -2, 3 > 2 so the notice shows. After recordNoticeShown writes -3, the next call
                // tests 3 > 3 and the notice stays hidden.
                int count = Integer.parseInt(record.split("-")[1]);
                //是否未达到最大显示次数
                if (ConfigManager.getInstance().getInitData(context).getNoticeDisplayCount() > count){
                    return true;
                }else {
                    return false;
                }
            } catch (NumberFormatException e) {
                // A count that cannot be parsed leads to showing the notice.
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    /**
     * Starts the day at 1 or adds one to today's count. When the stored count cannot be parsed,
     * the exception skips the write and the record stays as it was.
     */
    private void recordNoticeShown(Context context, int type) {
        try {
            String spKey;
            if(type == TYPE_LOGIN){
                spKey = "notice_login_count";
            }else {
                spKey = "notice_init_count";
            }
            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd",
                    Locale.getDefault());
            String dateStr = sd.format(new Date(System.currentTimeMillis()));
            String record = PrefsUtils.getString(spKey, "");

            if (TextUtils.isEmpty(record) || !record.startsWith(dateStr)) {
                 record = dateStr + "-1";
            }else {
                int count = Integer.parseInt(record.split("-")[1]);
                record = dateStr + "-" + (++count);
            }
            PrefsUtils.putString(spKey, record);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the notice screen ends. The stored callback is not cleared, so a second call
     * answers it again.
     */
    public void onFinish() {
        if (this.noticeCallback != null) {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noticeCallback.callback(null);
                }
            });
        }
    }
}
