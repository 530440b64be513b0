/*
 * Stores and reads single values in named private SharedPreferences files, and whole objects as
 * JSON. put and get choose the typed editor or getter from the runtime type of the value or the
 * default. The putX/getX pairs only fix the file name to one of three constants. Every write ends
 * in commit, so it has finished on disk before the method returns. A value must be read back with
 * a default of the type it was written with, because get dispatches on the default, not on what is
 * stored.
 */
package cn.com.nordedor.autoexpert.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Typed access to the app's preference files. put* stores by the value's runtime type, get* reads
 * by the default's type, so callers cast the returned Object to the default's type.
 */
public class SharePreferenceUtil {
    private static final String LOGIN_FILE = "Login_info";
    private static final String SYS_INFO_FILE = "sysInfo";
    private static final String SETINGS_FILE = "setings";

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Anything that is not Boolean, Integer, Long or Float is stored as its toString() text, so a
     * Double 2.5 becomes the string "2.5" and must later be read with a String default. A null
     * value is stored as a null string.
     */
    public static void put(Context context, String key, Object value, String fileName) {
        SharedPreferences.Editor editor = getSharedPreferences(context, fileName).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    /**
     * Defaults must be Boolean, Integer, Long, Float, String or null, and a null default reads the
     * key as a string. If the key was stored with another type, SharedPreferences throws
     * ClassCastException. For example, get(ctx, "n", 0, f) on a key saved as "5" fails instead of
     * returning 5.
     */
    public static Object get(Context context, String key, Object defaultValue, String fileName) {
        SharedPreferences sp = getSharedPreferences(context, fileName);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void putLogin(Context context, String key, Object value) {
        put(context, key, value, LOGIN_FILE);
    }

    public static Object getLogin(Context context, String key, Object defaultValue) {
        return get(context, key, defaultValue, LOGIN_FILE);
    }

    public static void putSysInfo(Context context, String key, Object value) {
        put(context, key, value, SYS_INFO_FILE);
    }

    public static Object getSysInfo(Context context, String key, Object defaultValue) {
        return get(context, key, defaultValue, SYS_INFO_FILE);
    }

    public static void putSetings(Context context, String key, Object value) {
        put(context, key, value, SETINGS_FILE);
    }

    public static Object getSetings(Context context, String key, Object defaultValue) {
        return get(context, key, defaultValue, SETINGS_FILE);
    }

    /**
     * Removes every key in the named file, including keys not written through this class.
     */
    public static void clear(Context context, String name) {
        getSharedPreferences(context, name).edit().clear().commit();
    }

    /**
     * An object is kept as Gson JSON under its class name. When nothing is stored a new instance
     * is returned (built by Gson from "{}"), never null.
     */
    public static <T> T getPreferencesStore(SharedPreferences preferences, Class<T> clazz) {
        return new Gson().fromJson(preferences.getString(clazz.getName(), "{}"), clazz);
    }

    /**
     * The key is the object's runtime class name, so getPreferencesStore must be given that exact
     * class. A subclass instance is stored under the subclass's name.
     */
    public static void savePreferencesStore(SharedPreferences preferences, Object object) {
        preferences.edit().putString(object.getClass().getName(), new Gson().toJson(object)).commit();
    }

    /**
     * Removes only the entry for this class name; other keys in the same file stay.
     */
    public static void clearPreferencesStore(SharedPreferences preferences, Class<?> clazz) {
        preferences.edit().remove(clazz.getName()).commit();
    }
}
