package com.dorvivia.snaillib.apkRun.runtime.component;

import android.content.Intent;

import java.util.List;
import java.util.Vector;

final class ProxyRecord {
    public List contexts;
    public String contextClassName;
    public String className;
    public Intent intent;

    ProxyRecord() {
        contextClassName = "";
        contexts = new Vector();
    }
}
