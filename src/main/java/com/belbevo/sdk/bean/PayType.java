/*
 * A pay option built once through the constructor, with a platform pay id, a channel number and a
 * display name. There are no setters, and isValid tells whether the channel is one of the four
 * accepted numeric codes.
 */
package com.belbevo.sdk.bean;

import java.io.Serializable;

/**
 * 渠道支付方式.
 */
public class PayType implements Serializable {
    /**
     * CHANNEL_NONE is not among the codes isValid accepts, so a PayType built with it reports
     * itself invalid.
     */
    public static final int CHANNEL_NONE = 0;
    public static final int CHANNEL_TYPE_1 = 1;
    public static final int CHANNEL_TYPE_34 = 34;
    public static final int CHANNEL_TYPE_36 = 36;
    public static final int CHANNEL_TYPE_38 = 38;
    private static final long serialVersionUID = 1L;

    /**
     * 平台支付 id.
     */
    private int typeId;
    /**
     * 支付渠道.
     */
    private int channel;
    /**
     * 支付渠道名称.
     */
    private String typeName;

    public PayType(int typeId, int channel, String typeName) {
        this.typeId = typeId;
        this.channel = channel;
        this.typeName = typeName;
    }

    /**
     * 获取渠道平台支付类型Id.
     */
    public int getTypeId() {
        return typeId;
    }

    /**
     * 获取支付渠道.
     */
    public int getChannel() {
        return channel;
    }

    /**
     * 获取支付渠道名称.
     */
    public String getTypeName() {
        return typeName;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * 判断是否有效(支持的支付渠道).
     *
     * @return 是否有效
     */
    public boolean isValid() {
        // Example: channel 34 returns true, while 0 or 35 returns false; typeId and typeName play
        // no part in the check.
        return channel == CHANNEL_TYPE_1 || channel == CHANNEL_TYPE_34
                || channel == CHANNEL_TYPE_36 || channel == CHANNEL_TYPE_38;
    }
}
