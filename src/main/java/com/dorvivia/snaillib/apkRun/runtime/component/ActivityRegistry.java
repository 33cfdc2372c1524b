package com.dorvivia.snaillib.apkRun.runtime.component;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class ActivityRegistry {

    private Map activities = new HashMap();
    private Resources resources;
    
    public ActivityRegistry(Resources _resources, PackageInfo _packageinfo) {
        resources = _resources;
        indexActivities(_packageinfo);
    }

    private void indexActivities(PackageInfo _packageinfo) {
        int i = 0;
        if(_packageinfo.activities != null) {
            int j = _packageinfo.activities.length;
            do {
                if(i >= j) {
                    break;
                }
                if(_packageinfo.activities[i].applicationInfo.processName == null) {
                	_packageinfo.activities[i].applicationInfo.processName = 
                			_packageinfo.activities[i].applicationInfo.packageName;
                }
                if(_packageinfo.activities[i].processName == null) {
                	_packageinfo.activities[i].processName = 
                			_packageinfo.activities[i].applicationInfo.processName;
                }
                String name = _packageinfo.activities[i].name;
                ActivityRecord box = new ActivityRecord();
                box.activityInfo = _packageinfo.activities[i];
                activities.put(name, box);
                
                i++;
            } while(true);
        }
    }

    public final ActivityInfo getActivityInfo(String _class) {
        ActivityRecord record = (ActivityRecord)activities.get(_class);
        return record != null ? record.activityInfo : null;
    }

    public final void setExtras(String _class, Bundle _extras) {
        ActivityRecord record = (ActivityRecord)activities.get(_class);
        if(record != null) {
            record.extras = _extras;
        }
    }

    public final Bundle getExtras(String _class) {
        ActivityRecord record = (ActivityRecord)activities.get(_class);
        return record != null ? record.extras : null;
    }

    public final String getLabel(String _class) {
        String label = "";
        ActivityRecord record = (ActivityRecord)activities.get(_class);
        if(record == null) {
        	// an unknown activity has no label
        } else 
        if (record.activityInfo.labelRes != 0 ){
            label =  resources.getString(record.activityInfo.labelRes);
        }else{
        	label = (String) record.activityInfo.nonLocalizedLabel;
        }
        return label;
    }
    
    public final int getThemeResource(String _class) {
        ActivityRecord record = (ActivityRecord)activities.get(_class);
        int id = 0;
        if(record != null) {
            id = record.activityInfo.getThemeResource();
        }
        return id;
    }

    public final int getScreenOrientation(String _class) {
        ActivityRecord record = (ActivityRecord)activities.get(_class);
        return record != null ? record.activityInfo.screenOrientation: 
        	-100;
    }

    public final int getSoftInputMode(String _class) {
        ActivityRecord record = (ActivityRecord)activities.get(_class);
        return record != null ? record.activityInfo.softInputMode : 0;
    }
}
