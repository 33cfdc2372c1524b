package com.dorvivia.snaillib.apkRun.runtime.component;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

final class ActivityRecord {
    public ActivityInfo activityInfo;
    public Bundle extras;

    ActivityRecord() {
        extras = null;
    }
}
