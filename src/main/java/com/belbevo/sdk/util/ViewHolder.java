/*
 * Caches the views of one inflated list-item layout so that repeated lookups by resource name skip
 * the view-tree search. obtain inflates a new layout and stores the holder as the root's tag, or,
 * given a recycled view, recovers the holder from its tag. findView searches through ResourceUtils
 * once per name and then serves the view from the map.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class ViewHolder {
    private static final String TAG = Logger.makeLogTag("ViewHolder");
    private final Map<String, View> viewCache;
    private View rootView;

    private ViewHolder(Context context, ViewGroup parent, String layoutResName) {
        viewCache = new HashMap<String, View>();
        rootView = ResourceUtils.inflate(context, layoutResName, parent);
        rootView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, String layoutResName) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutResName);
        } else {
            return (ViewHolder) convertView.getTag();
        }
    }

    public <T extends View> T findView(String resName) {
        View view = viewCache.get(resName);

        if (view == null) {
            view = ResourceUtils.findView(rootView, resName);
            // Whatever ResourceUtils returns is stored, even null; a null entry reads back as a
            // miss, so the search repeats on the next call.
            viewCache.put(resName, view);
        }

        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }
}
