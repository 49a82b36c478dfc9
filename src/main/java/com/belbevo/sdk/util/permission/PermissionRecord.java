/*
 * Holds the persisted state of one permission: whether it has been requested from the system and
 * whether its rationale dialog has been shown. PermissionHelper stores toJsonStr output under the
 * permission name and rebuilds records with fromJsonStr, while PermissionActivity updates the two
 * flags.
 */
package com.belbevo.sdk.util.permission;

import com.belbevo.sdk.util.JsonUtils;

import org.json.JSONObject;

public class PermissionRecord {

    /**
     * The booleans are stored as 1 or 0 under these keys.
     */
    private static final String KEY_NAME = "Name";
    private static final String KEY_REQUESTED = "Requested";
    private static final String KEY_HAS_SHOW_RATIONALE = "HasShowRationale";

    private String permission;
    private boolean requested;
    private boolean hasShowRationale;

    /**
     * Returns null if the text cannot be parsed. A flag is true only when its stored value is
     * exactly 1.
     */
    public static PermissionRecord fromJsonStr(String jsonStr) {
        try {
            PermissionRecord record = new PermissionRecord();

            JSONObject jsonObject = new JSONObject(jsonStr);
            record.setPermission(JsonUtils.getString(jsonObject, KEY_NAME));
            record.setRequested(JsonUtils.getInt(jsonObject, KEY_REQUESTED) == 1);
            record.setHasShowRationale(JsonUtils.getInt(jsonObject, KEY_HAS_SHOW_RATIONALE) == 1);

            return record;
        } catch (Exception e) {
            return null;
        }
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public boolean isHasShowRationale() {
        return hasShowRationale;
    }

    public void setHasShowRationale(boolean hasShowRationale) {
        this.hasShowRationale = hasShowRationale;
    }

    @Override
    public String toString() {
        return "PermissionRecord{" +
                "permission='" + permission + '\'' +
                ", isRequested=" + requested +
                ", hasShowRationale=" + hasShowRationale +
                '}';
    }

    /**
     * A failing put is swallowed, so the result holds whatever was added, e.g.
     * {"Name":"...","Requested":1,"HasShowRationale":0}.
     */
    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_NAME, permission);
            jsonObject.put(KEY_REQUESTED, requested ? 1 : 0);
            jsonObject.put(KEY_HAS_SHOW_RATIONALE, hasShowRationale ? 1 : 0);
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }
}
