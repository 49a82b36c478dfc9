/*
 * Fills a horizontal LinearLayout with one inflated bubble item per FloatItem, showing its logo
 * and name, and reports taps as the item's id. setItems builds the children and stores the
 * listener. onClick reads the id back from each child's tag, drops clicks that
 * ClickGuard.isFastClick flags, and forwards the rest.
 */
package com.belbevo.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevo.sdk.floatbubble.FloatItem;
import com.belbevo.sdk.util.ClickGuard;
import com.belbevo.sdk.util.DensityUtils;
import com.belbevo.sdk.util.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatHorizontalListView extends LinearLayout implements View.OnClickListener {

    /**
     * notified when an item is clicked
     */
    public interface ItemClickListener {
        void onItemClick(int itemId);
    }

    private ItemClickListener listener;
    private Activity activity;
    private Map<Integer, FloatItem> itemMap;

    public FloatHorizontalListView(Context context) {
        super(context);
    }

    public FloatHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatHorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatHorizontalListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setItems(List<FloatItem> items, ItemClickListener listener) {
        // The view's context must be an Activity, or this cast throws ClassCastException; it is
        // also used to convert dp and to inflate items.
        this.activity = (Activity) getContext();
        this.listener = listener;
        itemMap = new HashMap<>();
        int marginRight = DensityUtils.dp2px(activity, 15.0f);

        int itemSize = items.size();
        for (int i = 0; i < itemSize; ++i) {

            // Width 0 with weight 1 gives every item an equal share of the row; for three items
            // the right margins are 15dp, 15dp and 0, so the last item sits flush with the edge.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            if (i == itemSize - 1) {
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.rightMargin = marginRight;
            }

            FloatItem item = items.get(i);
            View itemView = ResourceUtils.inflate(activity, "belbevo_bubble_item", null);
            ImageView logoIv = ResourceUtils.findView(itemView, "belbevo_logo_iv");
            logoIv.setImageDrawable(item.getLogo());
            TextView nameTv = ResourceUtils.findView(itemView, "belbevo_name_tv");
            nameTv.setText(item.getName());

            // The id is kept as the view's tag so the one shared click handler can tell the items
            // apart.
            itemView.setTag(item.getItemId());
            itemView.setOnClickListener(this);

            // Children are appended, so calling setItems again adds a second set after the first.
            addView(itemView, layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Only views tagged with an Integer are reported; the listener is read into a local, and a
        // null listener simply ignores the click.
        if (v.getTag() instanceof Integer) {
            ItemClickListener listener = this.listener;
            if (null != listener) {
                listener.onItemClick((Integer) v.getTag());
            }
        }
    }
}
