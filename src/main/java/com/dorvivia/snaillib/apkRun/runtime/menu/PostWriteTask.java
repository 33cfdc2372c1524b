/*
 * Runs after a queued write: it runs the wrapped finisher, which returns at once because
 * DiskWriteTask has already released the latch, then unregisters it from QueuedWork.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.app.QueuedWork;

final class PostWriteTask implements Runnable {
    private Runnable runnable;

    PostWriteTask(EditorImpl editorImpl, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.run();
        QueuedWork.removeFinisher(runnable);
    }
}
