/*
 * Parcelable pair of a permission name and whether it is granted. PermissionHelper builds one per
 * permission and hands the list to batch callbacks.
 */
package com.belbevo.sdk.util.permission;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionResult implements Parcelable {

    private String permission;
    private boolean granted;

    /**
     * Leaves the permission null and granted false until the setters are used.
     */
    public PermissionResult() {
    }

    public PermissionResult(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }

    /**
     * Writes the name and then granted as a single 1 or 0 byte; the Parcel constructor reads them
     * back in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.permission);
        dest.writeByte(this.granted ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any nonzero byte reads as granted.
     */
    protected PermissionResult(Parcel in) {
        this.permission = in.readString();
        this.granted = in.readByte() != 0;
    }

    public static final Creator<PermissionResult> CREATOR = new Creator<PermissionResult>() {
        @Override
        public PermissionResult createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public PermissionResult[] newArray(int size) {
            return newPermissionResultArray(size);
        }

        public PermissionResult fromParcel(Parcel source) {
            return new PermissionResult(source);
        }

        public PermissionResult[] newPermissionResultArray(int size) {
            return new PermissionResult[size];
        }
    };

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "PermissionResult{" +
                "permission='" + permission + '\'' +
                ", granted=" + granted +
                '}';
    }
}
