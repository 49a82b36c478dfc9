/*
 * Maps SDK error codes to localized text and decides how an ExError is shown. Client codes are
 * negative from -100000 down, and the server range 35101–35199 means identification is required
 * before an order. Positive codes of 10000 and above are sorted by their first decimal digit:
 * those starting with 1 are shown as an unknown error with a trace ID, and those starting with 2
 * as a toast. buildMessage and buildTid compose the text, and showErrorDialog picks a toast or a
 * confirm dialog.
 */
package com.belbevo.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.ui.view.SDKDialog;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.StringUtils;
import com.belbevo.sdk.util.ToastUtils;

/**
 * 服务错误信息表
 */
public class ErrorMessages {

    /** 服务器返回码范围 */
    public static final int SERVER_CODE_MIN = 35101;

    public static final int SERVER_CODE_MAX = 35199;

    /** 默认 */
    public static final int ERROR_CODE_UNKNOWN = -1;

    /* SDK客户端定义码 */

    public static final int NETWORK_UNAVAILABLE = -100000;

    public static final int REQUEST_EXCEPTION = -100001;

    public static final int REQUEST_PARAM_INVALID = -100002;

    public static final int URL_PARAMS_ENCRYPT_EMPTY = -100003;

    public static final int URL_PARAMS_ENCODE_FAILED = -100004;

    public static final int URL_PARAMS_ENCRYPT_FAILED = -100005;

    public static final int RESPONSE_DECRYPT_FAILED = -100006;

    public static final int RESPONSE_NULL_DATA = -100007;

    public static final int RESPONSE_PARSE_FAILED = -100008;

    public static final int RESPONSE_NOT_OK = -100009;

    public static final int TIME_OUT = -100010;

    /** 返回数据异常，无法正常解析处理 */
    public static final int BODY_ENCRYPT_EMPTY = -100011;
    public static final int BODY_ENCODE_FAILED = -100012;
    public static final int BODY_ENCRYPT_FAILED = -100013;
    public static final int RESPONSE_DATA_INVALID = -100014;

    public static final int ORDER_REPEAT = -100015;

    public static final int RESPONSE_ERROR = -100016;

    public static String getMessage(Context context, int code, Object... formatArgs) {
        String messageKey = getMessageKey(code);
        return ResourceUtils.getFormattedString(context.getApplicationContext(), messageKey, formatArgs);
    }

    public static String getMessage(Context context, int code) {
        String messageKey = getMessageKey(code);
        return ResourceUtils.getString(context.getApplicationContext(), messageKey);
    }

    /**
     * A toast error calls back at once with null; any other error calls back only when its dialog
     * button is clicked, with the built message. A null error returns without calling back.
     */
    public static void showErrorDialog(final Activity activity, ExError exError, String errorTip, String additional, final SimpleCallback<String> callback) {
        if (exError == null) {
            return;
        }

        final String msg = buildMessage(exError, errorTip, additional);

        if (isToastError(exError)) {
            ToastUtils.show(AppHelper.getContext(), msg);

            if (callback != null) {
                callback.callback(null);
            }

            return;
        }

        SDKDialog.showConfirmDialog(activity, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (callback != null) {
                    callback.callback(msg);
                }
            }
        });
    }

    /** 下单前需要实名认证（服务器返回码 35101–35199） */
    public static boolean isAuthRequired(ExError exError) {
        if (exError == null) {
            return false;
        }

        return exError.getCode() >= SERVER_CODE_MIN && exError.getCode() <= SERVER_CODE_MAX;
    }

    /** 可重试的错误：网络不可用、请求异常、HTTP 非 200、超时 */
    public static boolean isRetryable(ExError exError) {
        if (exError == null) {
            return false;
        }

        // Only transport failures may pass on a later try; build, decrypt and data errors repeat.
        int code = exError.getCode();
        return code == NETWORK_UNAVAILABLE || code == REQUEST_EXCEPTION
                || code == RESPONSE_NOT_OK || code == TIME_OUT;
    }

    /**
     * Example: TIME_OUT (-100010) and RESPONSE_ERROR (-100016) are SDK errors, while -1 and any
     * positive server code are not.
     */
    public static boolean isSdkError(ExError exError) {
        if (exError == null) {
            return false;
        }

        // True for client codes of -100000 and below, except RESPONSE_DATA_INVALID (-100014).
        return exError.getCode() <= NETWORK_UNAVAILABLE && exError.getCode() != RESPONSE_DATA_INVALID;
    }

    /** 提示类错误 */
    public static boolean isToastError(ExError exError) {
        if (exError == null) {
            return false;
        }

        // Example: 20005 gives true, since it is at least 10000 and its text starts with 2; 35101
        // and every negative client code give false.
        return exError.getCode() >= 10000 && String.valueOf(exError.getCode()).startsWith("2");
    }

    /** 客户转服错误 */
    public static boolean isServiceError(ExError exError) {
        if (exError == null) {
            return false;
        }

        return exError.getCode() >= 10000 && String.valueOf(exError.getCode()).startsWith("1");
    }

    /**
     * Builds prefix, text, code part in brackets, then additional. Example: prefix "Pay" with
     * TIME_OUT, error text "timeout" and client tid "x9876543210" gives "Pay", a full-width colon,
     * "timeout(-100010: 543210)". Service errors always show the unknown-error text, hiding the
     * server's message.
     */
    public static String buildMessage(ExError exError, String errorMessage, String additional) {
        String unknownErrorMsg = ResourceUtils.getString(AppHelper.getContext(), "belbevo_error_unknown_error");

        if (exError == null) {
            return unknownErrorMsg;
        }

        String entryMessage = (isServiceError(exError) || TextUtils.isEmpty(exError.getMsg())) ? unknownErrorMsg : exError.getMsg();

        String errCodeMessage = buildTid(exError);

        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "";
        } else {
            errorMessage += "：";
        }

        return errorMessage + entryMessage + "(" + errCodeMessage + ")" + StringUtils.nullToEmpty(additional);
    }

    /**
     * Example for a service error with server tid "abc123456789": only its last six characters,
     * "456789", are shown, without the code. Without a long enough server tid, the code and the
     * last six characters of the client tid are shown. SDK errors show the client-tid form only,
     * and every other case shows the bare code.
     */
    private static String buildTid(ExError exError) {
        String errCodeMessage;

        if (shouldShowTid(exError)) {
            if (!TextUtils.isEmpty(exError.getServerTid()) && exError.getServerTid().length() >= 6) {
                errCodeMessage = exError.getServerTid().substring(exError.getServerTid().length() - 6);
            } else if (!TextUtils.isEmpty(exError.getClientTid()) && exError.getClientTid().length() >= 6) {
                errCodeMessage = exError.getCode() + ": " + exError.getClientTid().substring(exError
                        .getClientTid().length() - 6);
            } else {
                errCodeMessage = String.valueOf(exError.getCode());
            }
        } else if (isSdkError(exError) && !TextUtils.isEmpty(exError.getClientTid()) && exError
                .getClientTid().length() >= 6) {
            errCodeMessage = exError.getCode() + ": " + exError.getClientTid().substring(exError
                    .getClientTid().length() - 6);
        } else {
            errCodeMessage = String.valueOf(exError.getCode());
        }

        return errCodeMessage;
    }

    private static boolean shouldShowTid(ExError exError) {
        return isServiceError(exError) || exError.getCode() == ERROR_CODE_UNKNOWN;
    }

    /**
     * All encode, encrypt, decrypt and data codes share one generic text. Unlisted codes,
     * including RESPONSE_ERROR and server codes, use the unknown-error key.
     */
    private static String getMessageKey(int code) {
        switch (code) {
            case NETWORK_UNAVAILABLE:
                return "belbevo_error_network_unavailable";

            case REQUEST_EXCEPTION:
                return "belbevo_error_request_exception";

            case REQUEST_PARAM_INVALID:
                return "belbevo_error_request_param_invalid";

            case RESPONSE_NOT_OK:
                return "belbevo_error_response_not_ok";

            case RESPONSE_NULL_DATA:
                return "belbevo_error_response_null_data";

            case TIME_OUT:
                return "belbevo_error_time_out";

            case URL_PARAMS_ENCRYPT_EMPTY:
            case URL_PARAMS_ENCODE_FAILED:
            case URL_PARAMS_ENCRYPT_FAILED:
            case RESPONSE_DECRYPT_FAILED:
            case RESPONSE_PARSE_FAILED:
            case BODY_ENCRYPT_EMPTY:
            case BODY_ENCODE_FAILED:
            case BODY_ENCRYPT_FAILED:
            case RESPONSE_DATA_INVALID:
                return "belbevo_error_data_error";

            case ORDER_REPEAT:
                return "belbevo_error_order_repeat";

            default:
                return "belbevo_error_unknown_error";
        }
    }
}
