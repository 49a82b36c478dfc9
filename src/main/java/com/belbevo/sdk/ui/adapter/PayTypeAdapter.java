/*
 * Adapter for the list of payment methods; it keeps only the channels it has icons for and draws
 * the selected row differently. The constructor filters the given list into its own ArrayList,
 * plus a SparseArray that maps each kept channel number to a pair of drawable names, one selected
 * and one normal. getView picks a row layout from the global screen orientation value. It then
 * sets the row background, icon, name and text colour according to whether the row is the selected
 * one. selectItem moves the selection and redraws the list.
 */
package com.belbevo.sdk.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevo.sdk.bean.PayType;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.util.ResourceUtils;
import com.belbevo.sdk.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式列表
 */
public class PayTypeAdapter extends BaseAdapter {
    private Context context;
    private List<PayType> payTypes;
    private SparseArray<ChannelRes> channelRes;
    /**
     * This is an index into the filtered list, not into the caller's list; the constructor
     * replaces the default 0 with defPosition as given, so defPosition must count positions after
     * filtering.
     */
    private int selectedPosition = 0;

    @Override
    public Object getItem(int position) {
        return getPayType(position);
    }

    public PayTypeAdapter(Context context, List<PayType> payTypes, int defPosition) {
        this.context = context;
        this.selectedPosition = defPosition;
        // initChannels always assigns fresh collections, so payTypes and channelRes are never null
        // once the constructor returns.
        initChannels(payTypes);
    }

    @Override
    public int getCount() {
        if (payTypes == null) {
            return 0;
        }
        return payTypes.size();
    }

    public PayType getPayType(int position) {
        if (payTypes == null) {
            return null;
        }
        // No bounds check here: a position outside 0 to size-1 throws IndexOutOfBoundsException
        // from the ArrayList.
        return payTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An orientation value of 2 picks belbevo_pay_type_list_item. Any other value picks the _land
     * layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int screenOrientation = ConfigManager.getInstance().getGlobalData(context).getScreenOrientation();
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, screenOrientation == 2
                ? "belbevo_pay_type_list_item"
                : "belbevo_pay_type_list_item_land");
        View view = holder.getRootView();
        ImageView logoIv = holder.findView("belbevo_logo_iv");
        TextView nameTv = holder.findView("belbevo_name_tv");
        // Every kept PayType had its channel put into channelRes by initChannels, so res is found
        // for each row drawn.
        PayType payType = payTypes.get(position);
        ChannelRes res = channelRes.get(payType.getChannel());
        boolean isSelected = selectedPosition == position;
        view.setBackgroundResource(ResourceUtils.getDrawableId(context, isSelected ?
                "belbevo_tab_bg_selected" :
                "belbevo_tab_bg_unselected"));
        logoIv.setImageResource(ResourceUtils.getDrawableId(context, isSelected ? res
                .selectedRes : res.unselectedRes));
        nameTv.setText(payType.getTypeName());
        nameTv.setTextColor(ResourceUtils.getColor(context, isSelected ? "belbevo_white"
                : "belbevo_black_7f48464c"));
        return holder.getRootView();
    }


    private void initChannels(List<PayType> payTypes) {
        // Fresh collections are built on each call, so the caller's list is never kept; a null or
        // empty input leaves both empty, and getCount then returns 0.
        this.payTypes = new ArrayList<>();
        this.channelRes = new SparseArray<>();
        if (payTypes != null && !payTypes.isEmpty()) {
            // Input order is kept; a channel other than 1, 34, 36 or 38 matches no case and is
            // dropped, so later items move up, e.g. channels 1, 5 and 34 end up at positions 0 and
            // 1.
            for (PayType type : payTypes) {
                // 只保留支付宝（1）和微信（34、36、38）渠道
                switch (type.getChannel()) {
                    case 1:
                        this.payTypes.add(type);
                        // If two PayTypes share a channel, both stay in the list, and the second
                        // put only rewrites the same pair of drawable names.
                        channelRes.put(type.getChannel(), new ChannelRes(
                                "belbevo_alipay_selected",
                                "belbevo_alipay_normal"
                        ));
                        break;
                    case 34:
                    case 36:
                    case 38:
                        this.payTypes.add(type);
                        channelRes.put(type.getChannel(), new ChannelRes(
                                "belbevo_wx_selected",
                                "belbevo_wx_normal"
                        ));
                        break;
                }
            }
        }
    }

    /**
     * There is no range check; a position that matches no row leaves every row drawn as
     * unselected.
     */
    public void selectItem(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Holds the two drawable names for one channel; ResourceUtils resolves the chosen name to a
     * resource id each time a row is drawn.
     */
    private static class ChannelRes {
        ChannelRes(String selectedRes, String unSelectedRes) {
            this.selectedRes = selectedRes;
            this.unselectedRes = unSelectedRes;
        }

        String selectedRes;
        String unselectedRes;
    }
}
