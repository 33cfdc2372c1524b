/*
 * Holds preferences in an in-memory map guarded by the object's own monitor, answering reads from
 * it and creating EditorImpl instances for changes. Edits rewrite map and pendingWrites under that
 * monitor, while DiskWriteTask serializes file writes on writeLock and opens the file through
 * createFileOutputStream. Listeners are kept as weak keys, so registering one does not keep it
 * alive.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.SharedPreferences;
import android.os.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class SharedPreferencesImpl implements SharedPreferences {
    final File file;
    private boolean loaded;
    Map map;
    final int mode;
    /**
     * This counts commits folded into memory whose disk write has not finished; EditorImpl
     * increments it and DiskWriteTask decrements it.
     */
    int pendingWrites;
    final WeakHashMap listeners;
    private static final Object PRESENT = new Object();
    final Object writeLock;

    public SharedPreferencesImpl(File file, int mode, Map initialMap) {
        writeLock = new Object();
        pendingWrites = 0;
        loaded = false;
        this.file = file;
        this.mode = mode;
        loaded = false;
        // A null initial map starts empty, while a given map is used as the live map.
        map = (initialMap == null) ? new HashMap() : initialMap;
        listeners = new WeakHashMap();
    }

    /**
     * Opens the file for writing. If that fails, it creates the missing parent directory (one
     * level only), gives it rwxrwx--x permissions and tries once more. Returns null if the
     * directory cannot be made or the second open fails.
     */
    static FileOutputStream createFileOutputStream(File file) {
        FileOutputStream result;
        try {
            result = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            File parent = file.getParentFile();
            if (!parent.mkdir()) {
                result = null;
            } else {
                FileUtils.setPermissions(parent.getPath(), FileUtils.S_IRWXU | FileUtils.S_IRWXG | FileUtils.S_IXOTH, -1, -1);
                try {
                    result = new FileOutputStream(file);
                } catch (FileNotFoundException e1) {
                    e.printStackTrace();
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Marks the preferences loaded even when map is null, in which case the current map is kept.
     */
    public final void setLoadedMap(Map map) {
        synchronized (this) {
            loaded = true;
            if (map != null) {
                this.map = map;
            }
        }
    }

    public final boolean isLoaded() {
        boolean result;
        synchronized (this) {
            result = loaded;
        }
        return result;
    }

    public final boolean contains(String key) {
        boolean containsKey;
        synchronized (this) {
            containsKey = map.containsKey(key);
        }
        return containsKey;
    }

    public final Editor edit() {
        return new EditorImpl(this);
    }

    /**
     * Returns a shallow copy, so later edits do not change it, though mutable values such as sets
     * are shared.
     */
    public final Map getAll() {
        HashMap all;
        synchronized (this) {
            all = new HashMap(map);
        }
        return all;
    }

    public final boolean getBoolean(String key, boolean defValue) {
        synchronized (this) {
            // A value stored under the key with another type makes the cast throw
            // ClassCastException instead of returning the default.
            Boolean value = (Boolean) map.get(key);
            if (value != null) {
                defValue = value;
            }
        }
        return defValue;
    }

    public final float getFloat(String key, float defValue) {
        synchronized (this) {
            Float value = (Float) map.get(key);
            if (value != null) {
                defValue = value;
            }
        }
        return defValue;
    }

    public final int getInt(String key, int defValue) {
        synchronized (this) {
            Integer integer = (Integer) map.get(key);
            if (integer != null) {
                defValue = integer;
            }
        }
        return defValue;
    }

    public final long getLong(String key, long defValue) {
        synchronized (this) {
            Long value = (Long) map.get(key);
            if (value != null) {
                defValue = value;
            }
        }
        return defValue;
    }

    public final String getString(String key, String defValue) {
        String result;
        synchronized (this) {
            result = (String) map.get(key);
            if (result == null) {
                result = defValue;
            }
        }
        return result;
    }

    public final Set getStringSet(String key, Set defValues) {
        Set result;
        synchronized (this) {
            // Returns the Set instance held in the map itself, not a copy.
            result = (Set) map.get(key);
            if (result == null) {
                result = defValues;
            }
        }
        return result;
    }

    public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        synchronized (this) {
            // PRESENT is only a placeholder value, and registering the same listener twice keeps
            // one entry.
            listeners.put(listener, PRESENT);
        }
    }

    public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }
}
