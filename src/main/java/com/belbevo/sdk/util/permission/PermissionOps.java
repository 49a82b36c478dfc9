/*
 * Parcelable description of one permission request: the permission name, three optional dialog
 * texts and two flags that PermissionActivity reads to choose its dialogs and its exit behavior.
 * PermissionActivity.start copies the fields into separate intent extras rather than passing the
 * object. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.belbevo.sdk.util.permission;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionOps implements Parcelable {

    private String permission;

    /**
     * Texts for the dialog before the first system prompt, the rationale dialog and the
     * go-to-settings dialog; an empty text skips its dialog.
     */
    private String beforeRequestTips;
    private String rationaleTips;
    private String missingTips;

    /**
     * When set, a denial ends with the app exiting, and the pre-request tips are shown on every
     * pass.
     */
    private boolean necessary;

    /**
     * When set, a denied permission with no rationale leads to the settings dialog, as with
     * necessary, but a final denial does not exit the app.
     */
    private boolean forceRequest;

    public PermissionOps(String permission, String beforeRequestTips, String rationaleTips, String missingTips, boolean isNecessary, boolean forceRequest) {
        this.permission = permission;
        this.beforeRequestTips = beforeRequestTips;
        this.rationaleTips = rationaleTips;
        this.missingTips = missingTips;
        this.necessary = isNecessary;
        this.forceRequest = forceRequest;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getBeforeRequestTips() {
        return beforeRequestTips;
    }

    public void setBeforeRequestTips(String beforeRequestTips) {
        this.beforeRequestTips = beforeRequestTips;
    }

    public String getRationaleTips() {
        return rationaleTips;
    }

    public void setRationaleTips(String rationaleTips) {
        this.rationaleTips = rationaleTips;
    }

    public String getMissingTips() {
        return missingTips;
    }

    public void setMissingTips(String missingTips) {
        this.missingTips = missingTips;
    }

    public boolean isNecessary() {
        return necessary;
    }

    public void setNecessary(boolean necessary) {
        this.necessary = necessary;
    }

    public boolean isForceRequest() {
        return forceRequest;
    }

    public void setForceRequest(boolean forceRequest) {
        this.forceRequest = forceRequest;
    }

    @Override
    public String toString() {
        return "PermissionOps{" +
                "permission='" + permission + '\'' +
                ", beforeRequestTips='" + beforeRequestTips + '\'' +
                ", rationaleTips='" + rationaleTips + '\'' +
                ", missingTips='" + missingTips + '\'' +
                ", isNecessary=" + necessary +
                ", forceRequest=" + forceRequest +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The booleans are written as one byte each, 1 or 0, after the four strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.permission);
        dest.writeString(this.beforeRequestTips);
        dest.writeString(this.rationaleTips);
        dest.writeString(this.missingTips);
        dest.writeByte(this.necessary ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forceRequest ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order as writeToParcel; any nonzero byte counts as true.
     */
    protected PermissionOps(Parcel in) {
        this.permission = in.readString();
        this.beforeRequestTips = in.readString();
        this.rationaleTips = in.readString();
        this.missingTips = in.readString();
        this.necessary = in.readByte() != 0;
        this.forceRequest = in.readByte() != 0;
    }

    public static final Creator<PermissionOps> CREATOR = new Creator<PermissionOps>() {
        @Override
        public PermissionOps createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public PermissionOps[] newArray(int size) {
            return newPermissionOpsArray(size);
        }

        public PermissionOps fromParcel(Parcel source) {
            return new PermissionOps(source);
        }

        public PermissionOps[] newPermissionOpsArray(int size) {
            return new PermissionOps[size];
        }
    };

}
