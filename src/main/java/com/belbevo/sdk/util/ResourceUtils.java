/*
 * Finds resources by name rather than by generated R ids, looking each name up with getIdentifier
 * under the app's own package. The getXxxId methods return the raw id, with 0 when the name is
 * missing, while the value getters turn that 0 into a default ("", null or 0) instead of calling
 * into Resources. The findView and inflate helpers resolve an id by name and then call the
 * ordinary view APIs; show and setGone are null-tolerant visibility setters.
 */
package com.belbevo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按名称查找资源（在应用包名下 getIdentifier），找不到的 id 为 0
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** 按名称和类型取资源 id */
    public static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** 在 Activity 中按 id 名查找 View */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, String name) {
        // The cast is unchecked, so asking for the wrong View subtype fails with
        // ClassCastException where the caller assigns the result.
        return (T) activity.findViewById(getResId(activity, name, "id"));
    }

    /** 在 root 下按 id 名查找 View */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, String name) {
        // The id is resolved with the root view's context, so it follows that context's package.
        return (T) root.findViewById(getResId(root.getContext(), name, "id"));
    }

    /** 按布局名加载，不挂到 parent 上（parent 可能是 ListView） */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(Context context, String layoutName, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params; a missing layout gives
        // id 0 and inflate throws Resources.NotFoundException.
        return (T) LayoutInflater.from(context).inflate(getLayoutId(context, layoutName), parent, false);
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    /** 取 Drawable，找不到为 null */
    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        // Checked for 0 first because ContextCompat.getDrawable with id 0 would throw
        // Resources.NotFoundException.
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    /** 取字符串，找不到为 "" */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Same guard: a missing name gives "" instead of an exception from getString(0).
        return id == 0 ? "" : context.getString(id);
    }

    /** 取格式化字符串，找不到为 "" */
    public static String getFormattedString(Context context, String name, Object... args) {
        int id = getStringId(context, name);
        // The args go to the string resource's format placeholders; a missing name gives "" and
        // the args are ignored.
        return id == 0 ? "" : context.getString(id, args);
    }

    public static int getAnimId(Context context, String name) {
        return getResId(context, name, "anim");
    }

    /** 取颜色值，找不到为 0 */
    public static int getColor(Context context, String name) {
        int id = getResId(context, name, "color");
        // Returns a resolved ARGB colour value rather than an id.
        return id == 0 ? 0 : ContextCompat.getColor(context, id);
    }

    /**
     * Callers hand the result to setTextColor/span colours (colour names) and to
     * setBackgroundResource/setImageResource (drawable names), so a colour name gives its colour
     * value and any other name its drawable id.
     */
    public static int getColorOrDrawableId(Context context, String name) {
        int id = getResId(context, name, "color");
        // The colour lookup wins: a name that exists both as a colour and as a drawable returns
        // the colour value, and a name that is neither returns 0.
        return id != 0 ? ContextCompat.getColor(context, id) : getDrawableId(context, name);
    }

    /**
     * Every caller passes a colour name and uses the result as a colour, so a colour name gives
     * its colour value; otherwise the dimen id.
     */
    public static int getColorOrDimenId(Context context, String name) {
        int id = getResId(context, name, "color");
        // A name found as a colour returns its ARGB value, otherwise the dimen id, which is 0 if
        // that is missing too.
        return id != 0 ? ContextCompat.getColor(context, id) : getDimensionId(context, name);
    }

    /** 取 dimen 资源 id */
    public static int getDimensionId(Context context, String name) {
        return getResId(context, name, "dimen");
    }

    /** 取 ColorStateList，找不到为 null */
    public static ColorStateList getColorStateList(Context context, String name) {
        int id = getResId(context, name, "color");
        // A colour resource may be a plain colour or a selector; either way ContextCompat wraps it
        // as a ColorStateList.
        return id == 0 ? null : ContextCompat.getColorStateList(context, id);
    }

    public static int getIntegerId(Context context, String name) {
        return getResId(context, name, "integer");
    }

    public static int getArrayId(Context context, String name) {
        return getResId(context, name, "array");
    }

    public static int getRawId(Context context, String name) {
        return getResId(context, name, "raw");
    }

    /** 显示 View */
    public static void show(View view) {
        if (view != null) {
            // Null views are ignored so callers can pass the result of findView directly.
            view.setVisibility(View.VISIBLE);
        }
    }

    /** gone 为 true 时 GONE，否则 VISIBLE */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            // This never sets INVISIBLE; a hidden view gives up its layout space.
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }
}
