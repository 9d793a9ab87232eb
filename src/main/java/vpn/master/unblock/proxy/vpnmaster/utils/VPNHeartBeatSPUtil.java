/*
 * Keeps simple settings in the app's default SharedPreferences behind one lazily built shared
 * instance. getPreferences builds that instance from the application context, and put and get can
 * bind the store from a caller's context when no editor exists yet. Each write goes through one
 * long-lived editor and is flushed at once through the nested helper, which calls apply() by
 * reflection and falls back to commit(). The preferences reference is static and shared by all
 * instances, while each instance owns its own editor.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;

public class VPNHeartBeatSPUtil {
    public static final String FILE_NAME = "share_data";

    /**
     * Cached instance returned by getPreferences; it is rebuilt whenever it or the static
     * preferences reference is null.
     */
    private static VPNHeartBeatSPUtil vpnheartbeat_mPreferences;
    private SharedPreferences.Editor vpnheartbeat_mEditor;
    /**
     * Static, so each constructor run that finds a context replaces it for every instance.
     */
    private static SharedPreferences vpnheartbeat_mSharedPreferences;

    /**
     * If the application context is still null, both fields stay unset, so getPreferences builds a
     * new instance on its next call.
     */
    public VPNHeartBeatSPUtil() {
        if (VPNHeartBeatApp.getContext() != null) {
            vpnheartbeat_mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(VPNHeartBeatApp.getContext());
            vpnheartbeat_mEditor = vpnheartbeat_mSharedPreferences.edit();
        }
    }

    public synchronized static VPNHeartBeatSPUtil getPreferences() {
        // Also rebuilds when an earlier instance was made before the application context existed
        // and left the preferences null.
        if (vpnheartbeat_mPreferences == null || vpnheartbeat_mSharedPreferences == null) {
            vpnheartbeat_mPreferences = new VPNHeartBeatSPUtil();
        }
        return vpnheartbeat_mPreferences;
    }

    /**
     * put a value.
     * @param key The name of the value to modify
     * @param object The new value
     */
    public void put(Context context,String key, Object object) {
        // A null value is ignored: it neither stores nor removes the key.
        if (object != null) {
            // Binds the store from the caller's context when the constructor could not.
            if (vpnheartbeat_mEditor == null && context != null) {
                vpnheartbeat_mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                vpnheartbeat_mEditor = vpnheartbeat_mSharedPreferences.edit();
            }
            // The stored type follows the value's runtime type; any other type, such as a Double
            // 1.5, is saved as its toString text "1.5", so reading it back needs a String default.
            if (object instanceof String) {
                vpnheartbeat_mEditor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                vpnheartbeat_mEditor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                vpnheartbeat_mEditor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                vpnheartbeat_mEditor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                vpnheartbeat_mEditor.putLong(key, (Long) object);
            } else {
                vpnheartbeat_mEditor.putString(key, object.toString());
            }
            // Each put is flushed on its own instead of batching edits.
            SharedPreferencesCompat.apply(vpnheartbeat_mEditor);
        }
    }

    /**
     * Read a stored value; the type is taken from the default value.
     * @param key The name of the value to get
     * @param defaultObject default value
     * @return The stored value, the default value, or null for an unsupported type
     */
    public Object get(Context context,String key, Object defaultObject) {
        if (vpnheartbeat_mEditor == null && context != null) {
            vpnheartbeat_mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            vpnheartbeat_mEditor = vpnheartbeat_mSharedPreferences.edit();
        }
        try {
            // With no store bound, the caller's default comes back unchanged.
            if (vpnheartbeat_mSharedPreferences == null) {
                return defaultObject;
            }
            // The default's runtime type picks the getter, so a null default matches no branch.
            if (defaultObject instanceof String) {
                return vpnheartbeat_mSharedPreferences.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return vpnheartbeat_mSharedPreferences.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return vpnheartbeat_mSharedPreferences.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return vpnheartbeat_mSharedPreferences.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return vpnheartbeat_mSharedPreferences.getLong(key, (Long) defaultObject);
            } else {
                return null;
            }
        } catch (Throwable e) {
            return defaultObject;
        }
    }

    /**
     * delete value
     */
    public void remove(String key) {
        vpnheartbeat_mEditor.remove(key);
        SharedPreferencesCompat.apply(vpnheartbeat_mEditor);
    }

    /**
     * clear
     */
    public void clear() {
        vpnheartbeat_mEditor.clear();
        SharedPreferencesCompat.apply(vpnheartbeat_mEditor);
    }

    /**
     * Whether a value is stored for the key
     */
    public boolean contains(String key) {
        return vpnheartbeat_mSharedPreferences.contains(key);
    }

    public Map<String, ?> getAll(Context context) {
        return vpnheartbeat_mSharedPreferences.getAll();
    }

    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first used.
         */
        private static final Method sApplyMethod = findApplyMethod();

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                // getMethod finds only public methods; a missing apply() leads to null and the
                // commit() path.
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * Use apply() first, fall back to commit() when apply() is not available
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                // A successful reflective call returns early, so commit() never runs as well.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // commit() writes synchronously, unlike apply().
            editor.commit();
        }
    }
}
