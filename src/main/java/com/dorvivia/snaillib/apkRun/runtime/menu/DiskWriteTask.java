/*
 * Writes one committed in-memory snapshot to the preferences file as XML, holding the owner's
 * write lock so two writes to the same preferences never overlap. The current file is first
 * renamed to a .bak backup. On success the backup is deleted; on failure it is renamed back over
 * the file. Either way the result is reported through the commit result's latch, after which the
 * owner's pending-write count drops and the optional post-write task runs.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.Context;
import android.os.Build;
import android.os.FileUtils;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

final class DiskWriteTask implements Runnable {
    private Runnable postWrite;
    private SharedPreferencesImpl impl;
    private MemoryCommitResult state;

    DiskWriteTask(SharedPreferencesImpl sharedPreferencesImpl, MemoryCommitResult commitResult, Runnable runnable) {
        impl = sharedPreferencesImpl;
        state = commitResult;
        postWrite = runnable;
    }

    public final void run() {
        // set once a result has been reported for this write
        boolean finished = false;
        // the previous file, kept until the new one is written
        File backup = new File(impl.file.getPath() + ".bak");
        synchronized (impl.writeLock) {
            if (impl.file.exists()) {
                // An unchanged commit over an existing file needs no write and reports success at
                // once; a missing file is written even when nothing changed, so it gets created.
                if (!state.changed) {
                    state.setDiskResult(true);
                    finished = true;
                } else {
                    impl.file.renameTo(backup);
                }
            }
            if (!finished) {
                try {
                    // A null stream means the file and its parent directory could not be opened or
                    // created, so the backup is restored and failure reported here. finished is
                    // still set below, so the cleanup block does not run a second time.
                    FileOutputStream fileOutputStream = SharedPreferencesImpl.createFileOutputStream(impl.file);
                    if (fileOutputStream == null) {
                        backup.renameTo(impl.file);
                        state.setDiskResult(false);
                    } else {
                        try {
                            XmlUtils.writeMapXml(state.mapToWrite, fileOutputStream);
                            // Syncing before close ensures the backup is deleted only after the
                            // new contents have reached storage; this is done only on API 9 and
                            // later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                FileUtils.sync(fileOutputStream);
                            }
                        } finally {
                            fileOutputStream.close();
                        }
                        // rw-rw---- by default, world read/write bits follow the mode
                        int permission = FileUtils.S_IRUSR | FileUtils.S_IWUSR | FileUtils.S_IRGRP | FileUtils.S_IWGRP;
                        String path = impl.file.getPath();
                        int mode = impl.mode;
                        if ((mode & Context.MODE_WORLD_READABLE) != 0) {
                            permission |= FileUtils.S_IROTH;
                        }
                        if ((mode & Context.MODE_WORLD_WRITEABLE) != 0) {
                            permission |= FileUtils.S_IWOTH;
                        }
                        FileUtils.setPermissions(path, permission, -1, -1);
                        // Deleting the backup is the commit point, after which the new file stands
                        // alone.
                        backup.delete();
                        state.setDiskResult(true);
                    }
                    finished = true;
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (!finished) {
                // remove the partially written file and put the previous one back
                if (impl.file.exists()) {
                    impl.file.delete();
                }
                backup.renameTo(impl.file);
                state.setDiskResult(false);
            }
        }
        // This decrement matches the increment in commitToMemory and happens under the same
        // monitor, after the latch has already been released.
        synchronized (impl) {
            impl.pendingWrites -= 1;
        }
        if (postWrite != null) {
            postWrite.run();
        }
    }
}
