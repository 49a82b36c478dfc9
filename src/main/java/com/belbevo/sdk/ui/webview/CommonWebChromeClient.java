/*
 * Connects a page's file inputs to the system image picker and returns the picked image to the
 * page. Every file request, from onShowFileChooser or any openFileChooser overload, goes through
 * fileChooser. fileChooser stores the page callback in uploadMessage and starts the picker under
 * FILE_CHOOSER_REQUEST_CODE. The host must forward its onActivityResult here, and
 * CommonWebView.onActivityResult does so. That call delivers the chosen Uri, or null, and then
 * clears uploadMessage so the next request can open the picker.
 */
package com.belbevo.sdk.ui.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.util.AndroidVersion;
import com.belbevo.sdk.util.Logger;

public class CommonWebChromeClient extends WebChromeClient {
    private static final String TAG = Logger.makeLogTag("CommonWebChromeClient");

    /**
     * Starts the picker when no fragment is set; the fragment constructor fills it from
     * fragment.getActivity().
     */
    private Activity activity;
    private Fragment fragment = null;

    private static final int FILE_CHOOSER_REQUEST_CODE = 124;
    /**
     * Holds the callback of the one pending file request, set by fileChooser and cleared by
     * notifyFileChooserResult. It is raw-typed because it may hold either a ValueCallback<Uri[]>
     * or a ValueCallback<Uri>.
     */
    private ValueCallback uploadMessage;

    public CommonWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public CommonWebChromeClient(Fragment fragment) {
        this.fragment = fragment;
        this.activity = this.fragment.getActivity();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // No page gets the camera or microphone: the user was never asked.
        request.deny();
    }

    /**
     * 当网页执行 input[type="file"] 时触发
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        String acceptType = "";
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
            acceptType = fileChooserParams.getAcceptTypes()[0];
        }
        fileChooser(filePathCallback, acceptType);
        // Returning true tells WebView that this class will answer the callback, which happens
        // later in onActivityResult.
        return true;
    }

    /**
     * 当网页中的文件选择或上传时触发
     *
     * @param uploadFile 需要上传的文件
     * @param acceptType 接受的文件类型
     */
    public void fileChooser(ValueCallback uploadFile, String acceptType) {
        // A request that arrives while another is pending is dropped, so the first callback keeps
        // the slot until its result comes back.
        if (uploadMessage != null) {
            return;
        }
        uploadMessage = uploadFile;
        launchFileChooser();
    }

    /**
     * Each openFileChooser overload takes a single-Uri callback and goes into fileChooser, under
     * the same one-pending-request rule.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        fileChooser(uploadFile, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        fileChooser(uploadFile, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        fileChooser(uploadFile, acceptType);
    }

    /**
     * 处理文件选择后的回传数据
     *
     * @param requestCode Activity RequestCode
     * @param resultCode  Activity ResultCode
     * @param data        Intent
     * @return 是否处理成功
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for FILE_CHOOSER_REQUEST_CODE that arrive while a callback is pending are
        // consumed; false leaves every other request code to the caller.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && uploadMessage != null) {
            Uri result = null;
            // A cancelled picker (any resultCode other than RESULT_OK) or a missing Intent yields
            // a null Uri. The callback is still answered, and null tells the page that nothing was
            // chosen.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (result != null) {
                handleFileResult(result);
            } else {
                notifyFileChooserResult(null);
            }
            return true;
        }
        return false;
    }

    /**
     * 处理文件选择后的回传
     *
     * @param uri Uri
     */
    private void handleFileResult(Uri uri) {
        notifyFileChooserResult(uri);
    }

    /**
     * 处理文件选择后的回调，将到处数据回传给页面，如果返回值为空，就告诉页面取消了
     *
     * @param result Uri
     */
    private void notifyFileChooserResult(Uri result) {
        if (result == null) {
            uploadMessage.onReceiveValue(null);
        } else {
            // On Lollipop and later the Uri is wrapped in a one-element array, the shape that the
            // ValueCallback<Uri[]> from onShowFileChooser takes; earlier versions get the bare
            // Uri.
            if (AndroidVersion.isLollipopOrLater()) {
                uploadMessage.onReceiveValue(new Uri[]{result});
            } else {
                uploadMessage.onReceiveValue(result);
            }
        }
        // Clearing the slot here is what lets fileChooser accept the next request.
        this.uploadMessage = null;
    }

    /**
     * 启动系统的文件选择器从系相册中选择图片
     */
    private void launchFileChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // ACTION_PICK on the external images collection, so the picker offers images only.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooser = Intent.createChooser(intent, null);
        // With a fragment the result reaches the fragment's onActivityResult, otherwise the
        // activity's; in either case that host has to pass it back here.
        if (fragment != null) {
            AppHelper.startFragmentForResult(fragment, chooser, FILE_CHOOSER_REQUEST_CODE);
        } else {
            AppHelper.startActivityForResult(activity, chooser, FILE_CHOOSER_REQUEST_CODE);
        }
    }
}
