// Stand-in for MMKV (com.tencent:mmkv, native code that cannot load on this JVM): the same calls,
// kept in Android SharedPreferences, one preferences file per store id, so values persist.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store. Each id is a SharedPreferences file of that name; defaultMMKV() is the id
 * "mmkv.default". Writes are committed at once, like MMKV's synchronous writes.
 */
public class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";
    private static Context sContext;
    private final SharedPreferences mPrefs;

    private MMKV(String id) {
        // Opening a store before initialize fails here with a NullPointerException, where MMKV
        // throws IllegalStateException.
        mPrefs = sContext.getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    /**
     * Must be called once (App.onCreate) before any store is opened. Returns the root folder, as
     * MMKV does.
     */
    public static String initialize(Context context) {
        sContext = context.getApplicationContext();
        return sContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        // This makes a new wrapper on every call, where MMKV reuses one per id; both reach the
        // same preferences file.
        return new MMKV(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String id) {
        return new MMKV(id);
    }

    public boolean encode(String key, int value) {
        return mPrefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return mPrefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return mPrefs.edit().putString(key, value).commit();
    }

    public int decodeInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).commit();
    }
}
