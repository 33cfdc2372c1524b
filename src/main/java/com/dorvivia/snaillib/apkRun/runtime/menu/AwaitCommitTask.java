/*
 * Blocks the calling thread until the paired commit result's disk write reports, returning early
 * and silently if the thread is interrupted.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

final class AwaitCommitTask implements Runnable {
    private MemoryCommitResult result;

    AwaitCommitTask(EditorImpl editorImpl, MemoryCommitResult commitResult) {
        result = commitResult;
    }

    @Override
    public final void run() {
        try {
            result.writtenLatch.await();
        } catch (InterruptedException e) {
        }
    }
}
