/*
 * Gives channel code the same logging calls as Logger, with each method passing its arguments
 * straight through. Tags and formatting therefore follow Logger's rules, and the overloads differ
 * only in whether they take format arguments or a Throwable.
 */
package com.belbevo.sdk.channel;

import com.belbevo.sdk.util.Logger;

/**
 * 日志工具
 */
public class ChannelLogUtil {

    /**
     * Returns whatever tag Logger.makeLogTag builds for the given string.
     */
    public static String makeLogTag(String str){
        return Logger.makeLogTag(str);
    }

    public static void v(String tag, String message){
        Logger.v(tag, message);
    }

    public static void v(String tag, String message, Object... args){
        Logger.v(tag, message, args);
    }

    public static void d(String tag, String message){
        Logger.d(tag, message);
    }

    public static void d(String tag, String message, Object... args){
        Logger.d(tag, message, args);
    }

    public static void i(String tag, String message){
        Logger.i(tag, message);
    }

    public static void i(String tag, String message, Object... args){
        Logger.i(tag, message, args);
    }

    public static void w(String tag, String message){
        Logger.w(tag, message);
    }

    public static void w(String tag, String message, Object... args){
        Logger.w(tag, message, args);
    }

    public static void w(String tag, String message, Throwable t){
        Logger.w(tag, message, t);
    }

    public static void e(String tag, String message){
        Logger.e(tag, message);
    }

    public static void e(String tag, String message, Object... args){
        Logger.e(tag, message, args);
    }

    public static void e(String tag, String message, Throwable t){
        Logger.e(tag, message, t);
    }

}
