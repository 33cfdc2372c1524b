/*
 * Carries one commit from EditorImpl to DiskWriteTask: the map to write, the changed keys and
 * listeners, and a one-shot latch released by setDiskResult.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

final class MemoryCommitResult {
    public boolean changed;
    public List keysModified;
    public Set listeners;
    public Map mapToWrite;
    public final CountDownLatch writtenLatch;
    public volatile boolean writeSucceeded;

    private MemoryCommitResult() {
        writtenLatch = new CountDownLatch(1);
        writeSucceeded = false;
    }

    MemoryCommitResult(byte b) {
        this();
    }

    public final void setDiskResult(boolean succeeded) {
        // The flag is set before the countdown, so a thread woken by the latch reads the final
        // value.
        writeSucceeded = succeeded;
        writtenLatch.countDown();
    }
}
