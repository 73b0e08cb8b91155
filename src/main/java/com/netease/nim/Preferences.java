/*
 * Stores the NIM account and token as strings in the private "Skiing" shared preferences file. The
 * values are read back as null when never saved.
 */
package com.netease.nim;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltarix.SkiApplication;

/**
 * 基于SharePreference的数据存取封装类
 */
public class Preferences {
    private final static String KEY_USER_ACCOUNT = "account";
    private final static String KEY_USER_TOKEN = "token";

    public static void clear() {
        // Writes empty strings instead of removing the keys, so reads after clear() return ""
        // rather than null.
        saveUserToken("");
        saveUserAccount("");
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following read already sees the new value.
        editor.apply();
    }

    private static String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }


    private static SharedPreferences getSharedPreferences() {
        return SkiApplication.instance.getSharedPreferences("Skiing", Context.MODE_PRIVATE);
    }
}
