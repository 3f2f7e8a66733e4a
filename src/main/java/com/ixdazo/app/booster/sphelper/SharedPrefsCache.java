/*
 * Reads and writes the private SharedPreferences file "SPHelper_sp_main" and keeps a per-key
 * memory cache in a HashMap held by a SoftReference, which the garbage collector may clear under
 * memory pressure. putValue writes through to the file with a synchronous commit and then caches
 * the value. getValue serves the cache first; on a miss it reads the file by type name, caches the
 * result and returns it as text. remove caches null and clear empties the map, so later reads fall
 * back to the file, while the typed getters and contains never use the cache.
 */
package com.ixdazo.app.booster.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 带软引用内存缓存的 SharedPreferences 读写
 */
class SharedPrefsCache {

    /**
     * A null context yields null, which each caller turns into a no-op, false or its default
     * value.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("SPHelper_sp_main", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the map was never made, was reclaimed, or has no entry, so callers cannot
     * tell a missing key from a cached null.
     */
    private static Object getCached(String key) {
        if (cache != null) {
            Map<String, Object> map = cache.get();
            if (map != null) {
                return map.get(key);
            }
        }
        return null;
    }

    /**
     * Builds a new empty map when none exists or the old one was reclaimed, so entries cached
     * before a collection are gone and must be read from the file again.
     */
    private static void putCached(String key, Object object) {
        Map<String, Object> map;
        if (cache == null) {
            map = new HashMap<String, Object>();
            cache = new SoftReference<Map<String, Object>>(map);
        } else {
            map = cache.get();
            if (map == null) {
                map = new HashMap<String, Object>();
                cache = new SoftReference<Map<String, Object>>(map);
            }
        }
        map.put(key, object);
    }

    private static void clearCache() {
        if (cache != null) {
            Map<String, Object> map = cache.get();
            if (map != null) {
                map.clear();
            }
        }
    }

    private static SoftReference<Map<String, Object>> cache = null;

    /**
     * 设置一个值
     */
    @SuppressWarnings("unchecked")
    static synchronized <T> void putValue(Context context, String key, T value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return;
        }

        // Skips the disk write when the cache already holds an equal value; value must be non-null
        // because equals is called on it. A cache miss, including one after the map was reclaimed,
        // always leads to a write.
        if (value.equals(getCached(key))) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // commit blocks until the write finishes, and the value is cached afterwards whatever
        // boolean commit returns.
        editor.commit();
        putCached(key, value);
    }

    /**
     * 获取一个值
     */
    static String getValue(Context context, String key, String type) {
        Object cached = getCached(key);
        if (cached != null) {
            // Cached values become text by concatenation, for example Boolean true gives "true"
            // and Integer 42 gives "42".
            return "" + cached;
        }

        cached = getTypedValue(context, key, type);

        putCached(key, cached);
        // For an absent key getTypedValue returns null and the concatenation yields the text
        // "null", the literal the ProviderSpHelper getters treat as missing; that null is cached
        // but still counts as a miss on the next read.
        return "" + cached;
    }

    /**
     * 以指定类型获取值
     */
    private static Object getTypedValue(Context context, String key, String type) {
        // type names the type to read (compared ignoring case).
        // Unknown type names yield null. The fallback defaults below are never returned because
        // contains() was checked first.
        if (!contains(context, key)) {
            return null;
        } else if (type.equalsIgnoreCase("string")) {
            return getString(context, key, null);
        } else if (type.equalsIgnoreCase("boolean")) {
            return getBoolean(context, key, false);
        } else if (type.equalsIgnoreCase("int")) {
            return getInt(context, key, 0);
        } else if (type.equalsIgnoreCase("long")) {
            return getLong(context, key, 0L);
        } else if (type.equalsIgnoreCase("float")) {
            return getFloat(context, key, 0.0f);
        } else if (type.equalsIgnoreCase("string_set")) {
            return getString(context, key, null);
        }
        return null;
    }

    static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getString(key, defValue);
    }

    static int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getInt(key, defValue);
    }

    static float getFloat(Context context, String key, float defValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getFloat(key, defValue);
    }

    static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getBoolean(key, defValue);
    }

    static long getLong(Context context, String key, long defValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defValue;
        }
        return prefs.getLong(key, defValue);
    }

    /**
     * 判断是否已有此值
     */
    static boolean contains(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return false;
        }
        return prefs.contains(key);
    }

    /**
     * 删除一个值
     */
    static void remove(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
        // A cached null counts as a miss, so the next read goes to the prefs.
        putCached(key, null);
    }

    static void clear(final Context context) {
        // Needs a non-null context: getPrefs would return null here and edit() would throw.
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.clear();
        editor.commit();
        // Empties the cached map instead of dropping the reference, so later puts reuse it.
        clearCache();
    }

    static Map<String, ?> getAll(Context context) {
        SharedPreferences spref = getPrefs(context);
        // Reads straight from the file without the cache and also requires a non-null context.
        return spref.getAll();
    }
}
