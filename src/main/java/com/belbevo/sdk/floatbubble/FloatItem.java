/*
 * Holds one entry of the bubble's popup menu: a numeric id, a display name and an icon drawable,
 * each replaceable through its setter. FloatManager builds these, and FloatPopup looks them up by
 * id when one is tapped.
 */
package com.belbevo.sdk.floatbubble;

import android.graphics.drawable.Drawable;

public class FloatItem {
    private int itemId;
    private String name;
    private Drawable logo;

    public FloatItem(int itemId, String name, Drawable logo) {
        this.itemId = itemId;
        this.name = name;
        this.logo = logo;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getLogo() {
        return logo;
    }

    public void setLogo(Drawable logo) {
        this.logo = logo;
    }

    @Override
    public String toString() {
        // Debug text only. The drawable prints through its own toString, under the label logoIv.
        return "FloatItem{" +
                "itemId=" + itemId +
                ", name='" + name + '\'' +
                ", logoIv=" + logo +
                '}';
    }
}
