/*
 * Collects put and remove calls, then on commit or apply folds them into the owner's in-memory map
 * and hands a disk write to DiskWriteTask. commitToMemory does the folding under the owner's
 * monitor and counts the write as pending. commit runs or queues the write and blocks on the
 * result's latch. apply queues the write, registers an AwaitCommitTask with QueuedWork until
 * PostWriteTask removes it, and returns at once. Listeners hear about changed keys on the main
 * thread.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.app.QueuedWork;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Handler;
import android.os.Looper;

import com.google.android.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Buffers puts and removals until commit or apply. The editor itself stored as a value marks a
 * removal, since no put method can store it; a null value removes its key too.
 */
public final class EditorImpl implements Editor {
    private SharedPreferencesImpl impl;
    /**
     * Pending changes are keyed by preference name and the last call for a key wins, so a put
     * followed by a remove leaves only the removal.
     */
    private final Map modifications;
    private boolean clearRequested;

    public EditorImpl(SharedPreferencesImpl sharedPreferencesImpl) {
        impl = sharedPreferencesImpl;
        modifications = Maps.newHashMap();
        clearRequested = false;
    }

    private MemoryCommitResult commitToMemory() {
        MemoryCommitResult commitResult = new MemoryCommitResult((byte) 0);
        synchronized (impl) {
            // While another write is pending, that writer holds the current map as its mapToWrite,
            // so this commit copies the map and mutates the copy. With no write pending, the live
            // map itself is handed to the writer and no copy is made.
            if (impl.pendingWrites > 0) {
                commitResult.mapToWrite = new HashMap(impl.map);
                impl.map = commitResult.mapToWrite;
            } else {
                commitResult.mapToWrite = impl.map;
            }
            impl.pendingWrites++;
            final boolean haveListeners = impl.listeners.size() > 0;
            if (haveListeners) {
                commitResult.keysModified = new ArrayList();
                // Listeners are copied out of the weak map so the set stays fixed, and strongly
                // held, until notification ends.
                commitResult.listeners = new HashSet(impl.listeners.keySet());
            }
            synchronized (this) {
                // Clear runs before the buffered puts, so a clear followed by puts in one editor
                // keeps the puts. With {a=1}, clear then putInt a=1 empties the map and puts a
                // back, marking the result changed. Keys dropped by the clear are not recorded in
                // keysModified.
                if (clearRequested) {
                    if (!impl.map.isEmpty()) {
                        commitResult.changed = true;
                        impl.map.clear();
                    }
                    clearRequested = false;
                }
                Iterator iterator = modifications.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    // Removing an absent key, or putting a value equal to the stored one, is
                    // skipped and does not set changed. A commit of only such edits therefore
                    // writes nothing when the file already exists.
                    if (value == this || value == null) {
                        if (!impl.map.containsKey(key)) {
                            continue;
                        }
                        impl.map.remove(key);
                    } else if (impl.map.containsKey(key) && impl.map.get(key) != null && impl.map.get(key).equals(value)) {
                        continue;
                    } else {
                        impl.map.put(key, value);
                    }
                    commitResult.changed = true;
                    if (haveListeners) {
                        commitResult.keysModified.add(key);
                    }
                }
                // Buffered edits are consumed here, so the editor can be reused for a new batch.
                modifications.clear();
            }
        }
        return commitResult;
    }

    public final void apply() {
        MemoryCommitResult mr = commitToMemory();
        AwaitCommitTask awaitCommit = new AwaitCommitTask(this, mr);
        // The finisher stays registered until PostWriteTask removes it after the disk write, so
        // QueuedWork waiting on its finishers also waits for this write.
        QueuedWork.addFinisher(awaitCommit);
        PostWriteTask postWriteTask = new PostWriteTask(this, awaitCommit);
        DiskWriteTask writeTask = new DiskWriteTask(impl, mr, postWriteTask);
        if (postWriteTask == null) {
            boolean writeNow;
            synchronized (impl) {
                if (impl.pendingWrites == 1) {
                    writeNow = true;
                } else {
                    writeNow = false;
                }
            }
            if (writeNow) {
                writeTask.run();
            } else {
                QueuedWork.queue(writeTask, false);
            }
        } else {
            QueuedWork.queue(writeTask, false);
        }
        // Listeners are notified right after the write is queued, before its disk result is known.
        notifyListeners(mr);
    }

    public final Editor clear() {
        synchronized (this) {
            clearRequested = true;
        }
        return this;
    }

    public final boolean commit() {
        final MemoryCommitResult mr = commitToMemory();
        final Runnable postWriteTask = null;
        final DiskWriteTask writeTask = new DiskWriteTask(impl, mr, postWriteTask);
        if (postWriteTask == null) {
            boolean writeNow;
            synchronized (impl) {
                // When this is the only pending write, it runs on the calling thread; otherwise it
                // goes to QueuedWork, and DiskWriteTask's write lock keeps the writes from
                // overlapping.
                writeNow = impl.pendingWrites == 1;
            }
            if (writeNow) {
                writeTask.run();
            } else {
                QueuedWork.queue(writeTask, false);
            }
        } else {
            QueuedWork.queue(writeTask, false);
        }
        try {
            // An interrupt while waiting returns false and skips listener notification, although
            // the write itself still goes ahead.
            mr.writtenLatch.await();
        } catch (InterruptedException interrupt) {
            return false;
        }
        notifyListeners(mr);
        // This is true only if DiskWriteTask wrote the file or found nothing that needed writing.
        return mr.writeSucceeded;
    }

    public final Editor putBoolean(String key, boolean value) {
        synchronized (this) {
            modifications.put(key, Boolean.valueOf(value));
        }
        return this;
    }

    public final Editor putFloat(String key, float value) {
        synchronized (this) {
            modifications.put(key, Float.valueOf(value));
        }
        return this;
    }

    public final Editor putInt(String key, int value) {
        synchronized (this) {
            modifications.put(key, Integer.valueOf(value));
        }
        return this;
    }

    public final Editor putLong(String key, long value) {
        synchronized (this) {
            modifications.put(key, Long.valueOf(value));
        }
        return this;
    }

    public final Editor putString(String key, String value) {
        synchronized (this) {
            modifications.put(key, value);
        }
        return this;
    }

    public final Editor putStringSet(String key, Set values) {
        synchronized (this) {
            modifications.put(key, values);
        }
        return this;
    }

    public final Editor remove(String key) {
        synchronized (this) {
            modifications.put(key, this);
        }
        return this;
    }

    private void notifyListeners(final MemoryCommitResult mr) {
        // Nothing is sent when there were no listeners at commit time or no key changed. Keys are
        // reported newest first because keysModified is walked from its end, and a call off the
        // main thread is reposted to the main looper and run again there.
        if (mr.listeners != null && mr.keysModified != null && mr.keysModified.size() != 0) {
            // Delivered on the main thread; a commit from any other thread posts the notice there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                for (int i = mr.keysModified.size() - 1; i >= 0; i--) {
                    final String key = (String) mr.keysModified.get(i);
                    for (OnSharedPreferenceChangeListener listener : (Set<OnSharedPreferenceChangeListener>) mr.listeners) {
                        if (listener != null) {
                            listener.onSharedPreferenceChanged(impl, key);
                        }
                    }
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        notifyListeners(mr);
                    }
                });
            }
        }
    }
}
