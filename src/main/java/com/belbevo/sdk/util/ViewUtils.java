/*
 * Provides view helpers for UI built in code: backgrounds set through the API that fits the device
 * level, empty LinearLayout spacers sized in dp through DensityUtils, and pressed/focused
 * selectors as drawables or colors. It also loads fonts from assets and controls the soft
 * keyboard. The drawable and color selectors register the same five state sets in the same order.
 * The private ColorStateListBuilder collects state sets and colors in parallel lists to produce
 * the arrays that ColorStateList expects.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
    public static void setBackground(View v, Drawable drawable) {
        // setBackground exists from API 16; older devices take the deprecated
        // setBackgroundDrawable, which has the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }


    public static void setBackgroundResource(View v, int bgResId) {
        // Resources.getDrawable(int) without a theme is deprecated from API 22 but still resolves
        // the drawable, and it throws Resources.NotFoundException for an unknown id.
        Drawable bg = v.getContext()
                .getResources()
                .getDrawable(bgResId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(bg);
        } else {
            v.setBackgroundDrawable(bg);
        }

    }

    /**
     * Get a LinearLayout that can be used as a vertical spacer.
     *
     * @return a LinearLayout with the requested height.
     */
    public static LinearLayout createVerticalSpacer(Context context, int heightInDp) {
        LinearLayout emptyLayout = new LinearLayout(context);
        // Width fills the parent; only the height is fixed, passed through DensityUtils.dp2px
        // before it is used as the pixel height.
        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, heightInDp)
        );
        emptyLayout.setLayoutParams(emptyLayoutParams);
        return emptyLayout;
    }

    /**
     * Get a LinearLayout that can be used as a horizontal spacer.
     *
     * @return a LinearLayout with the requested width.
     */
    public static LinearLayout createHorizontalSpacer(Context context, int widthInDp) {
        LinearLayout emptyLayout = new LinearLayout(context);
        // Mirror of the vertical spacer: the width is fixed from dp and the height matches the
        // parent.
        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(context, widthInDp),
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        emptyLayout.setLayoutParams(emptyLayoutParams);
        return emptyLayout;
    }

    /**
     * Get a LinearLayout that can be used as a colored vertical spacer.
     *
     * @return a LinearLayout with the requested height and the requested color.
     */
    public static LinearLayout createColoredVerticalSpacer(Context context, int heightInDp, int color) {
        LinearLayout emptyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, heightInDp)
        );
        emptyLayout.setLayoutParams(emptyLayoutParams);
        // color is an ARGB color int, not a resource id, as setBackgroundColor requires.
        emptyLayout.setBackgroundColor(color);
        return emptyLayout;
    }

    /**
     * Get a LinearLayout that can be used as a colored horizontal spacer.
     *
     * @return a LinearLayout with the requested width.
     */
    public static LinearLayout createColoredHorizontalSpacer(Context context, int widthInDp, int color) {
        LinearLayout emptyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(context, widthInDp),
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        emptyLayout.setLayoutParams(emptyLayoutParams);
        emptyLayout.setBackgroundColor(color);
        return emptyLayout;
    }

    /**
     * Get a StateListDrawable from 2 drawable resources.
     *
     * @return the StateListDrawable
     */
    public static StateListDrawable createSelectorDrawableFromRes(Context context,
                                                                  int unselectDrawable, int selectDrawable) {
        // Both drawables are resolved here from resource ids, then handed to createStateDrawable
        // with the same state table.
        Drawable unselect = context.getResources().getDrawable(unselectDrawable);
        Drawable select = context.getResources().getDrawable(selectDrawable);

        return createStateDrawable(unselect, select);
    }

    /**
     * Get a StateListDrawable from 2 drawables.
     *
     * @return the StateListDrawable
     */
    public static StateListDrawable createStateDrawable(Drawable unselectDrawable,
                                                        Drawable selectDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first row whose states all match, so order matters. A
        // pressed enabled view matches the first row and gets selectDrawable. An idle enabled view
        // falls through to the plain enabled row, and a disabled focused view reaches the fourth
        // row. The empty set catches the rest, such as a disabled unfocused view.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, selectDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, unselectDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectDrawable);
        stateListDrawable.addState(new int[]{}, unselectDrawable);
        return stateListDrawable;
    }

    public static ColorStateList createColorStateList(int unselectColor,
                                                      int selectColor) {

        ColorStateListBuilder statelistcolor = new ColorStateListBuilder();
        // Same five rows in the same order as createStateDrawable; ColorStateList also uses the
        // first matching row.
        statelistcolor.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectColor);
        statelistcolor.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, selectColor);
        statelistcolor.addState(new int[]{android.R.attr.state_enabled}, unselectColor);
        statelistcolor.addState(new int[]{android.R.attr.state_focused}, selectColor);
        statelistcolor.addState(new int[]{}, unselectColor);

        // Both arrays come from the builder's parallel lists, so state set i pairs with color i.
        return new ColorStateList(statelistcolor.toStateSetArray(), statelistcolor.getColors());
    }

    /**
     * Get a LinearLayout that can be used as a sized spacer.
     *
     * @return a LinearLayout with the requested width and height.
     */
    public static LinearLayout createSizedSpacer(Context context,
                                                 int widthInDp,
                                                 int heightInDp) {
        LinearLayout emptyLayout = new LinearLayout(context);
        // Both dimensions are fixed from dp, unlike the one-axis spacers that match the parent on
        // the other axis.
        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(context, widthInDp),
                DensityUtils.dp2px(context, heightInDp)
        );
        emptyLayout.setLayoutParams(emptyLayoutParams);
        return emptyLayout;
    }


    /**
     * Get a LinearLayout that can be used as a sized colored spacer.
     *
     * @return a LinearLayout with the requested width and height and color.
     */
    public static LinearLayout createColoredSizedSpacer(Context context,
                                                        int widthInDp,
                                                        int heightInDp,
                                                        int color) {
        LinearLayout emptyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(context, widthInDp),
                DensityUtils.dp2px(context, heightInDp)
        );
        emptyLayout.setLayoutParams(emptyLayoutParams);
        emptyLayout.setBackgroundColor(color);
        return emptyLayout;
    }

    public static void setFontFromAsset(Context context, TextView textView, String assetPath) {
        // Null inputs or an empty path return silently; a path missing from assets still throws
        // from Typeface.createFromAsset.
        if (context == null || textView == null || TextUtils.isEmpty(assetPath)) {
            return;
        }

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        textView.setTypeface(typeface);
    }


    /**
     * 编辑框请求获取焦点并显示键盘
     *
     * @param et  目标编辑框
     */
    public static void focusEditTextAndShowIme(Context ctx, EditText et) {
        if (et == null) {
            return;
        }
        et.requestFocus();
        Editable editable = et.getText();
        // Moves the cursor to the end of the existing text, so typing appends rather than
        // inserting at the start.
        Selection.setSelection(editable, editable.length());

        // ctx must be non-null here even though only et is checked. Unlike a toggle, this never
        // hides a keyboard that is already showing.
        InputMethodManager imm = (InputMethodManager) ctx.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void toggleSoftInput(Context ctx) {

        InputMethodManager imm = (InputMethodManager) ctx.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard when it is hidden and hides it when it is shown; HIDE_NOT_ALWAYS
        // keeps it visible if it was opened with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Collects state sets and colors in two lists that addState keeps the same length, then
     * converts them to the array forms the ColorStateList constructor takes.
     */
    private static class ColorStateListBuilder {
        private List<int[]> stateSets;
        private List<Integer> colors;

        public ColorStateListBuilder() {
            stateSets = new ArrayList<>();
            colors = new ArrayList<>();
        }

        public void addState(int stateSet[], int color) {
            stateSets.add(stateSet);
            colors.add(color);
        }

        public int[][] toStateSetArray() {
            // Rows keep insertion order, which ColorStateList treats as match priority.
            int count = stateSets.size();
            int[][] res = new int[count][];

            for (int i = 0; i < count; i++) {
                res[i] = stateSets.get(i);
            }

            return res;
        }

        public int[] getColors() {
            int count = colors.size();
            // Unboxes each Integer into the primitive array, in the same order as the state sets.
            int[] res = new int[count];

            for (int i = 0; i < count; i++) {
                res[i] = colors.get(i);
            }

            return res;
        }
    }

}
